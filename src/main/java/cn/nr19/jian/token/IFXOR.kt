/*
 * Joins two conditions under a flag OR that picks which joining word toString prints between them;
 * the position is taken from left.
 */
package cn.nr19.jian.token

/**
 * IF or节点
 */
class IFXOR  ( val left: Node, val OR: Boolean, val right: Node):Node(){

    init {
        position = left.position
    }

    override fun nodeType(): ENode {
        return ENode.ifxOR
    }

    override fun toString(): String {
        return left.toString() + (if (OR) " 或 " else " 且 ") + right
    }
}
