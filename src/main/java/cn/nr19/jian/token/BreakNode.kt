/*
 * Loop-exit statement node, typed ENode.BREAK and printed as the script keyword 跳出循环.
 */
package cn.nr19.jian.token

/**
 * 跳出循环
 */
class BreakNode : Node() {
    override fun nodeType(): ENode = ENode.BREAK

    override fun toString(): String {
        return "跳出循环"
    }
}
