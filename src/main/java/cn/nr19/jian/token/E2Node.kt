/*
 * Holds script text for an e2 block, taken from a string or a token's text. It prints the text
 * wrapped in e2 tags, with any inner closing tag escaped by a backslash.
 */
package cn.nr19.jian.token

/**
 * 脚本节点 <e2>脚本</e2>
 */
class E2Node:Node {

    var value:String = ""

    constructor(v:String) {
        value = v
    }

    constructor(token:Token) {
        setStartToken(token)
        value = token.text
    }

    override fun nodeType(): ENode {
        return ENode.c_e2
    }

    override fun toString(): String {
        return "<e2>" +
            value.replace("</e2>","\\</e2>") +
            "</e2>"
    }


}
