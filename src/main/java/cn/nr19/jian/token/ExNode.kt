/*
 * Keeps the raw text of an extension token plus an optional attached node. It prints the text
 * inside ex tags whatever the level.
 */
package cn.nr19.jian.token

/**
 * 扩展节点
 */
class ExNode:Node {
    var obj:Node? = null
    var code:String

    constructor(token:Token) {
        this.code = token.text
        this.setStartToken(token)
    }

    override fun nodeType(): ENode {
        return ENode.c_ex
    }

    override fun toStr(level: Int):String {
        return "<ex>" + code + "</ex>"
    }

}
