/*
 * String literal node whose toString passes the value through ScriptUtils.escape and wraps the
 * result in double quotes.
 */
package cn.nr19.jian.token

import app.renroto.ScriptUtils

class StrNode(v:String) : NodeValue() {


    override fun nodeType(): ENode = ENode.str

    var value = v

    override fun toString(): String {
        return ScriptUtils.tokenTableA.let {
            "\"" + ScriptUtils.escape(value) + "\""
        }
    }
}
