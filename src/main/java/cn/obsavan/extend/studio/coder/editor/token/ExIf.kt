/*
 * Stores a mode with an optional condition node and statement block, and moves them to and from an
 * EON object. Each part is saved as its own serialized text and parsed back into a node whose
 * class comes from its 类型 entry.
 */
package cn.obsavan.extend.studio.coder.editor.token

import app.renroto.JianEval
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.Node

/**
 * If判断块
 */
class ExIf(
    var mode: Int,
    var ifx: Node? = null,
    var stat: J2Node? = null) : Node() {

    companion object {
        const val MODE_JIANVIEW = 0
        const val MODE_IF0 = 1
        const val MODE_IF1 = 2
        const val MODE_WHEN0 = 3
        const val MODE_WHEN1 = 4

    }

    override fun nodeType(): ENode {
        return ENode.value
    }

    /**
     * Resets the condition to null and the block to an empty J2Node first, so a part whose text
     * fails to parse keeps that default.
     */
    fun pEex(obj: EON) {
        ifx = null
        stat = J2Node()
        mode = JianEval.toInt(obj["mode"])
        val ifxStr = JianEval.toText(obj["ifx"])
        val ifx = parserEEx(ifxStr)
        if (ifx != null) this.ifx = ifx
        val statJStr = JianEval.toText(obj["stat"])
        val stat = parserEEx(statJStr)
        if (stat != null && stat is J2Node) this.stat = stat
    }

    /**
     * Parse errors are printed and turn into null instead of propagating.
     */
    fun parserEEx(text: String?): Node?{
        if(text==null) return null
        try {
            val exnode = EONNode(text)
            val type = exnode.getStr("类型")
            val node = JianEval.createNode(type ?: "")
            node.pEx(exnode)
            return node
        } catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }

    override fun toEex(obj: EON) {
        ifx?.let { obj.put("ifx", it.toEx()) }
        stat?.let{
            val s = it.toEx()
            if(s != null) obj["stat"] = s
        }
        obj["mode"] = mode
    }

    override fun toHtmlStr(): String {
        return toString()
    }

    override fun toStr(level: Int, tabStr: String): String {
        return ""
    }
}
