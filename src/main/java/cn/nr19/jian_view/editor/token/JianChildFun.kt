/*
 * Models a parenthesised parameter list followed by an optional J2Node body. It serialises the
 * list and body into EON and renders them as "(a,b){...}" in two ways. toHtmlStr gives a one-line
 * summary, and toStr lays out the body indented one level deeper.
 */
package cn.nr19.jian_view.editor.token

import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParNode

class JianChildFun:Node {

    constructor(){}

    constructor(stat: J2Node){
        this.stat = stat
    }


    /**
     * The order of pars is kept in every output, with entries joined by commas.
     */
    var pars = arrayListOf<ParNode>();
    var stat: J2Node? = null
    override fun nodeType(): ENode {
         return ENode.value
    }

    /**
     * This node never reports an error tip.
     */
    override fun gErrotTips(): String? {
        return null
    }

    /**
     * "pars" is always written, even as an empty array, but "stat" is written only when a body
     * exists.
     */
    override fun toEex(obj: EON) {
        val li = ARR()
        pars.forEach {
            li.add(it.toEx())
        }
        obj.put("pars",li)
        stat?.let {
            obj.put("stat",it.toEx())
        }
    }

    /**
     * The body is never rendered here. With pars a and b and a body, the output is "(a,b){ ... }",
     * and with no pars and no body it is "(){   }".
     */
    override fun toHtmlStr(): String {
        var ret = StringBuilder("(")
        pars.forEach {
            ret.append(it.toHtmlStr()).append(",")
        }
        if(ret.endsWith(","))ret.deleteCharAt(ret.length - 1)
        ret = StringBuilder(ret.append("){ ").append(if(stat != null)"..." else " ").append(" }").toString())
        return ret.toString()
    }

    override fun toStr(level: Int, tabStr: String): String {
        val ret = StringBuilder()
        ret.append(tabStr).append("(")
        pars.forEach {
            ret.append(it.toStr(0)).append(",")
        }
        // This removes the trailing comma left after the last parameter, and an empty list leaves
        // just "(".
        if(ret.endsWith(","))ret.deleteCharAt(ret.length - 1)
        // The body comes right after the newline at level+1, and no newline is added before tabStr
        // and the closing brace.
        ret.append(")").append("{\n")
            .append(stat?.toStr(level+1) ?: "")
            .append(tabStr).append("}")
        return ret.toString()
    }
}
