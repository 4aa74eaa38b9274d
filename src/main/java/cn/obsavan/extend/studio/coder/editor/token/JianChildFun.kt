/*
 * Represents an anonymous child function made of a parameter list and an optional statement block.
 * It prints as source, as a short display label, or into an EON object with pars as an array and
 * stat when present.
 */
package cn.obsavan.extend.studio.coder.editor.token

import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParNode

/**
 * 子函数
 */
class JianChildFun: Node {

    var pars= ArrayList<ParNode>()
    var stat: J2Node? = null

    override fun nodeType(): ENode {
        return ENode.value
    }

    constructor(

    ) {

    }
    constructor(stat: J2Node) {
        this.stat = stat
    }

    override fun gErrotTips(): String? {
        return null
    }

    override fun toHtmlStr(): String {
        val sb= StringBuilder("(")
        pars.forEach {
            sb.append(it.toHtmlStr())
            sb.append(",")
        }
        // Drops the comma left after the last parameter. With no parameters the builder holds only
        // the opening bracket, so nothing is removed.
        if(sb.endsWith(",")) sb.setLength(sb.length - 1)
        sb.append("){ ${if(stat!=null) "..." else " " } }")
        return sb.toString()
    }

    override fun toStr(level: Int, tabStr: String): String {
        val sb= StringBuilder()
        sb.append(tabStr)
        sb.append("(")
        pars.forEach {
            sb.append(it.toStr(0))
            sb.append(",")
        }
        if(sb.endsWith(",")) sb.setLength(sb.length - 1)
        sb.append(")")
            .append("{\n")
        // The body is printed one level deeper, and the closing brace gets the caller's indent.
        sb.append(stat?.toStr(level+1) ?: "")
        sb.append(tabStr)
        sb.append("}")
        return sb.toString()
    }

    override fun toEex(obj: EON) {
        val v= ARR()
        pars.forEach {
            v.add(it.toEx())
        }
        obj["pars"] = v
        stat?.let { obj["stat"] = it.toEx() }
    }
}
