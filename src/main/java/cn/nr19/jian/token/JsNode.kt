/*
 * Holds raw script text; toString wraps it in js tags and puts a backslash before any inner
 * closing tag, so the outer tag closes the text.
 */
package cn.nr19.jian.token

class JsNode : Node {

    var value:String = ""

    constructor( token: Token):super(){
        value = token.text
        this.setStartToken(token)
    }

    constructor( v: String):super(){
        this.value = v
    }

    override fun nodeType(): ENode {
        return ENode.c_js
    }

    override fun toString(): String {
        return  "<js>" + value.replace("</js>","\\</js>") + "</js>"
    }
}
