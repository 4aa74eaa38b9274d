/*
 * Holds an ordered list of child nodes as an array expression. It can be built empty, from a node
 * list, or from bracketed array text that is lexed and run through the shared value parser. It
 * prints back as comma-separated children inside brackets.
 */
package cn.nr19.jian.token

import cn.nr19.jian.exception.ParserException
import app.jian.parse.JianParser
import app.jian.parse.Lexer
import app.jian.parse.TokenParser

/**
 * 表达式节点，例如表达式数组中填充 ARR 对象组所用
 */
class ARRNode:Node {

    constructor()

    /**
     * 从数组文本中生成数组
     */
    constructor(str:String) {
        val text = str.trim()
        // Blank text gives an empty array. Text not wrapped in square brackets is rejected with
        // position 0.
        if(text.isEmpty()) {
            return
        }
        if(!text.startsWith("[") || !text.endsWith("]")) {
            throw ParserException("无法生成数组对象，并非数组文本 $str", 0)
        }

        val list = Lexer().tokenizeLiterals(text)
        val parser = JianParser()
        parser.tokens.addAll(list)

        val n = if(list.isEmpty()) {
            EONNode()
        }else{
            parser.parseValue(TokenParser.nextToken(parser),false)
        }

        // If the parsed value is not an array node, nothing is copied and the array stays empty.
        // This includes the EONNode used when lexing yields no tokens.
        if(n is ARRNode) {
            datas.addAll(n.datas)
        }
    }

    val datas = ArrayList<Node>()

    constructor(ls:List<Node>) {
        datas.addAll(ls)
    }

    fun add(n:Node) {
        datas.add(n)
    }

    override fun nodeType(): ENode {
        return ENode.arr
    }

    fun put(any: Node) {
        datas.add(any)
    }

    override fun toString(): String {
        val builder = StringBuilder("[")
        if(datas.size > 0) {
            builder.append(datas[0])
            for(i in 1 until datas.size) {
                builder.append(",")
                builder.append(datas[i])
            }
        }

        return builder.append("]").toString()

    }

}
