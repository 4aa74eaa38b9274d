/*
 * Holds the path of an inherited class, taken from token text (with the token recorded as start)
 * or from a plain string; toString puts a marker word before it.
 */
package cn.nr19.jian.token

/**
 * 类 继承节点
 */
class InNode : Node {
    var path:String = ""

    constructor( token: Token, text:String):super(){
        this.setStartToken(token)
        path = text
    }

    constructor( path: String):super(){
        this.path = path
    }

    constructor():super(){
        this.path = ""
    }

    override fun nodeType(): ENode {
        return ENode.nin
    }

    override fun toString(): String {
        return "继承 " + path
    }
}
