/*
 * Describes a loop through a left node, an optional right bound and an optional body block, taking
 * its position from the left node. The flag dao picks the range operator printed between the
 * bounds: .< when set and .. otherwise. One printer gives single-line text, and the other gives
 * indented text with the body one level deeper.
 */
package cn.nr19.jian.token

/**
 * 循环语块
 */
class ForNode:Node {
    var left: Node? = null
    var right:Node? = null
    var stat:J2Node? = null
    var dao = false

    constructor(l:Node,right:Node,j2:J2Node? = null) {
        left = l
        this.right = right
        stat = j2
        this.position = l.position
    }

    constructor(l:Node,j2:J2Node? = null) {
        left = l
        stat = j2
        this.position = l.position
    }

    override fun nodeType(): ENode {
        return ENode.nfor
    }

    override fun toString(): String {
        val builder = StringBuilder("循环(")
        builder.append(left.toString())
        right?.let {
            builder.append(if(dao) " .< " else " .. ")
            builder.append(it)
        }
        return builder.append("){")
            .append(stat ?: "")
            .append("}")
            .toString()
    }

    override fun toStr(level: Int, tabStr: String): String {
        val builder = StringBuilder()
        builder.append(tabStr)
        builder.append("循环(")
        builder.append(left.toString())
        // Unlike toString, this form also leaves out a right node whose text is empty, together
        // with its operator.
        if(right != null && right.toString().length > 0) {
            builder.append(if(dao) " .< " else " .. ")
            builder.append(right)
        }
        builder.append("){\n")
        stat?.let {
            builder.append(it.toStr(level + 1))
        }
        return builder.append(tabStr).append("}").toString()
    }

}
