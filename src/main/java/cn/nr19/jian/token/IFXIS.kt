/*
 * Joins two nodes under a flag IS that picks which marker word toString prints between them; the
 * position is taken from left.
 */
package cn.nr19.jian.token

/**
 * if are 节点
 */
class IFXIS ( val left: Node, val IS: Boolean, val right: Node): Node(){

    init {
        position = left.position
    }

    override fun nodeType(): ENode {
        return ENode.ifxIS
    }

    override fun toString(): String {
        return left.toString() + (if (IS) " 是 " else " 不是 ") + right
    }
}
