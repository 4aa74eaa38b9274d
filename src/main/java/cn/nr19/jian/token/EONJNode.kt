/*
 * Pairs a name with an optional value node while an object is being parsed. It can be turned into
 * a parameter node that carries the name and, for string values, a type.
 */
package cn.nr19.jian.token

/**
 *
 * EON Object Json Node
 * EON 对象解析的中间节点 或者 ParNode 中间节点
 *
 */
class EONJNode: Node {

    var name = ""
    var value: Node? = null

    constructor()

    constructor(name:String,value: Node) {
        this.name = name
        this.value = value
    }

    constructor(token:Token) {
        setStartToken(token)
        name = token.text
    }

    override fun nodeType(): ENode {
        return ENode.value
    }

    fun toParNode():ParNode {
        val par = ParNode()
        par.name = name
        val v = value
        // Only a string value becomes the parameter's type. A null value or any other node type
        // leaves the type unset.
        if(v != null && v is StrNode) {
            par.type = ParTypeNode(v.value)
        }
        return par
    }

    override fun toString(): String {
        return "$name:$value"
    }

}
