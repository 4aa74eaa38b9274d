/*
 * Loop-skip statement node, typed ENode.CONTINUE and printed as the script keyword 跳过.
 */
package cn.nr19.jian.token

/**
 * 跳过本次循环
 */
class ContinueNode : Node() {
    override fun nodeType(): ENode = ENode.CONTINUE

    override fun toString(): String {
        return "跳过"
    }
}
