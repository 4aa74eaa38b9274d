/*
 * Represents a literal value node that prints as bare text, or wrapped in matching tags when its
 * type is e2 or js. pEex rebuilds the value and type from the stored 值 entry, and toEex writes the
 * printed text back under that same key. toHtmlStr colours the printed text for display.
 */
package cn.obsavan.extend.studio.coder.editor.token

import cn.obsavan.toolutils.utils.escapeDelimiter
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node

class ECode: Node {
    var type: String = ""
    var value: String = ""

    companion object {
        const val TYPE_E3 = "'"
        const val TYPE_JS = "js"
    }

    constructor(value: String) {
        this.value = value
    }

    constructor() {}
    constructor(type: String, value: String, notes: String = "") {
        this.type = type
        this.value = value
    }

    override fun nodeType(): ENode {
        return ENode.value
    }

    /**
     * Turns whatever is stored under 值 into text. Strings and numbers are used directly, tagged
     * nodes give their value, other nodes give toString, and anything else becomes empty text.
     */
    fun pEex(obj: EON) {
        // 将存储的值转换为文本
        val v = obj["值"]
        val code = ECode(when (v) {
            is String -> v
            is Number -> v.toString()
            is E3Node -> v.value
            is JsNode -> v.value
            is E2Node -> v.value
            is Node -> v.toString()
            else -> ""
        })
        // The temporary ECode is built from value alone, so the type is taken from the stored node
        // kind.
        type = when (v) {
            is E3Node -> code.type
            is JsNode -> "js"
            is E2Node -> "e2"
            else -> code.type
        }
        value = code.value
    }

    override fun toEex(obj: EON) {
        obj.put("值", toStr(0))
    }

    override fun toHtmlStr(): String {
        if(type.isEmpty()) {
            val shtml = toStr(0)
            if(shtml.trim().isEmpty()) return shtml
            return "<font color='#1750DB'>$shtml</font>"
        }
        var shtml = toStr(0)
        // Text longer than 55 characters is cut to its first 50 plus an ellipsis, so a
        // 60-character value shows as 53 characters, while 51 to 55 characters stay whole.
        if(shtml.length>55) shtml = shtml.substring(0,50)+"..."
        if(shtml.trim().isEmpty()) return shtml
        return "<font color='#dd001b'>$shtml</font>"
    }

    override fun toStr(level: Int, tabStr: String): String {
        when(type) {
            "e2" -> {
                return "$tabStr<e2>${this.value.escapeDelimiter("</e2>")}</e2>"
            }
            "js" -> {
                return "$tabStr<js>${value.escapeDelimiter("</js>")}</js>"
            }
            else -> {
                return tabStr + value
            }
        }
    }
}
