/*
 * Holds layout source text taken from a token (with the token recorded as start) or from a string;
 * toString wraps it in layout marker tags.
 */
package cn.nr19.jian.token

/**
 * 布局代码节点
 */
class LayoutNode : Node {
    var code:String = ""

    constructor( token: Token):super(){
        this.code = token.text
        this.setStartToken(token)
    }

    constructor( t: String):super(){
        this.code = t
    }

    constructor():super(){
        this.code = ""
    }

    override fun nodeType(): ENode {
        return ENode.c_layout
    }

    override fun toString(): String {
        return  "<布局>" + code + "</布局>"
    }
}
