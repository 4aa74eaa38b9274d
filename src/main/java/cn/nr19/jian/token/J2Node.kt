/*
 * Holds a block of statements with optional parameter names. argsFun runs the block through
 * JianEval.runBlock inside a new JianLei2 built from the caller's data, this node and the
 * arguments spread as varargs. toStr prints the parameters as a comma list followed by an arrow
 * line, then each statement on its own line.
 */
package cn.nr19.jian.token

import app.renroto.JianEval
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi

/**
 * 语句数节点
 * 一般情况为 {}内部解析或一行解析
 */
class J2Node : Node() {

    // 参数变量表
    val vars: ArrayList<String> = arrayListOf()

    // 语句列表
    val nodes: ArrayList<Node> = arrayListOf()

    override fun nodeType(): ENode {
        return ENode.j2
    }

    /**
     * 以 args 为参数，在 data 的子环境中执行本语句块
     */
    fun argsFun(data: JianLeiApi, args: List<Any>): Any {
        return JianEval.runBlock(this, JianLei2(data, this, *args.toTypedArray()))
    }

    override fun toStr(level: Int, tabStr: String): String {
        val bs = StringBuilder()
        // 变量
        if (!vars.isEmpty()) {
            for ( v in vars ){
                bs.append(v).append(",")
            }
            // Removes the comma after the last name; the isEmpty check above ensures one exists.
            bs.deleteCharAt(bs.length-1)
            bs.append(" ->\n")
        }

        // 内容
        for ( e in nodes ){
            // Statements are printed with toStr(level) only, so tabStr is not passed on to them.
            bs.append(e.toStr(level)).append("\n")
        }

        return bs.toString()
    }

    override fun toString(): String {
        val b = StringBuilder()
        for ( node in nodes ){
            b.append(node).append(";  ")
        }
        return b.toString()
    }

}
