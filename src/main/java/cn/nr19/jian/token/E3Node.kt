/*
 * Holds code text for a 简 block, taken from a string or a token. It prints the text inside 简 tags,
 * escaping inner closing tags with a backslash.
 */
package cn.nr19.jian.token

/**
 * <简>
 */
class E3Node:Node {
    var value = ""

    constructor(v: String) {
        this.value = v
    }

    constructor(token: Token) {
        value = token.text
        setStartToken(token)
    }

    override fun nodeType(): ENode {
        return ENode.c_jian
    }

    override fun toString(): String {
        return "<简>" +
            value.replace("</简>","\\</简>") +
            "</简>"
    }


}
