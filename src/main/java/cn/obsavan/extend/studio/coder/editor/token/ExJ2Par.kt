/*
 * Holds lambda parameter names and prints them comma-joined with an arrow, so a and b give "a,b ->
 * " and no names give empty text.
 */
package cn.obsavan.extend.studio.coder.editor.token

import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.Node

class ExJ2Par: Node() {
    var vars = ArrayList<String>()

    override fun nodeType(): ENode {
        return ENode.value
    }

    override fun toString(): String {

        val sb = StringBuilder()
        if (vars.isNotEmpty()){
            vars.forEach {
                sb.append(it)
                sb.append(",")
            }
            sb.deleteCharAt(sb.length-1)
            sb.append(" -> ")
        }
        return sb.toString()
    }
}
