/*
 * Records an import path and a name, and when built from a token also records it as the start
 * token; the one-string constructor uses the path as the name as well.
 */
package cn.nr19.jian.token

/**
 * 导入节点
 */
class IMPORT : Node {

    /**
     * Starts as null, and nothing in this class sets it.
     */
    var leinode: LeiNode? = null

    var path:String = ""
    var name = ""

    constructor( token: Token, text:String, name:String):super(){
        this.setStartToken(token)
        path = text
        this.name = name
    }

    constructor( path: String):super(){
        this.path = path
        name = path
    }

    constructor():super(){
        this.path = ""
        name = ""
    }

    override fun nodeType(): ENode {
        return ENode.nimport
    }

    override fun toString(): String {
        return "引用 " + path
    }
}
