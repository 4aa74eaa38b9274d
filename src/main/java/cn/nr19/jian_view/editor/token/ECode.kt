/*
 * Holds one literal value plus a type tag and converts it between EON storage, plain source text
 * and coloured HTML. pEex fills type and value from the "值" entry, and toEex writes toStr(0) back
 * under the same key. toStr wraps the value in <js> or <e2> tags when type is "js" or "e2". Every
 * other type is emitted bare, and toHtmlStr colours and trims that text.
 */
package cn.nr19.jian_view.editor.token

import cn.obsavan.toolutils.utils.escapeDelimiter
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node

/**
 * 表示 文本 类型
 * [type]
 * [value]
 */
class ECode:Node {

    companion object{
        const val TYPE_E3 = "'"
        const val TYPE_JS = "js"
    }

    /**
     * An empty type means plain text, while "js" and "e2" select the wrapped forms in toStr.
     */
    var type:String = ""
    var value = ""

    constructor(){}


    /**
     * 构造一个储存 jian文本
     */
    constructor(value: String){
        this.value = value
    }

    /**
     * 更标准的构建函数
     */
    constructor(type: String,value:String,notes:String = ""){
        this.type = type
        this.value = value
    }

    override fun nodeType(): ENode {
        return ENode.value
    }

    /**
     * Any value in the map gives text. For example, the Number 3 gives value "3", a missing key
     * gives "", and a JsNode gives its value with type "js". The node built through the
     * one-argument constructor always has an empty type, so non-JS and non-E2 input ends with type
     * "".
     */
    fun pEex(obj: EON){
        val x = obj["值"]

        val node = when(x){
            is String -> ECode(x)
            is Number -> ECode(x.toString())
            is E3Node -> ECode(x.value)
            is JsNode -> ECode(x.value)
            is E2Node -> ECode(x.value)
            is Node -> ECode(x.toString())
            else -> ECode("")
        }

        // A stored JS or E2 node keeps its kind as the type, so toStr wraps it again.
        type = when(x){
            is JsNode -> "js"
            is E2Node -> "e2"
            else -> node.type
        }
        value = node.value
    }

    /**
     * The stored string is the rendered form, so it includes any <js> or <e2> wrapper.
     */
    override fun toEex(obj: EON) {
        obj.put("值",toStr(0))
    }

    /**
     * Untyped values stay untruncated and render blue. Typed ones longer than 55 characters,
     * wrapper tags included, keep their first 50 plus "...". Text that is empty or only whitespace
     * is returned without a font tag.
     */
    override fun toHtmlStr(): String {
        if(type.isEmpty()){
            var str = toStr(0)
            if(str.trim().isEmpty())return str
            return "<font color='#1750DB'>$str</font>"
        }
        var str = toStr(0)
        if(str.length > 55){
            str = str.substring(0,50) + "..."
        }
        if(str.trim().isEmpty())return str
        return "<font color='#dd001b'>$str</font>"
    }

    /**
     * escapeDelimiter is applied with the matching closing tag before wrapping.
     */
    override fun toStr(level: Int, tabStr: String): String {
        return if(type == "js" ){
            tabStr + "<js>" + value.escapeDelimiter("</js>") + "</js>"
        }else if(type == "e2"){
            tabStr + "<e2>" + value.escapeDelimiter("</e2>") + "</e2>"
        }else{
            tabStr + value
        }
    }
}
