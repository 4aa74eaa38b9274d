/*
 * Holds a script-side list that is also a plain ArrayList, built empty, from a parsed ARRNode, or
 * from source text parsed into one. Parsed string, number and boolean nodes are unwrapped to their
 * values, and nested array or object nodes become ARR and EON instances, so callers see ordinary
 * values. Scripts reach it through the annotated methods and through pFun, which handles appending
 * and inserting before deferring to JianObject. toString renders the members back as a bracketed
 * literal.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NULL
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode
import app.renroto.ScriptUtils

open class ARR : ArrayList<Any>, JianObject {

    constructor() : super()
    constructor(ls: ARRNode) {
        inin(ls)
    }
    @Throws(ParserException::class, TokenException::class)
    constructor(string: String) : super() {
        inin(ARRNode(string))
    }


    /**
     * Any other node type is stored as the node itself. Nothing is cleared first, so calling this
     * again appends to the existing members.
     */
    fun inin(ls: ARRNode) {
        ls.datas.forEach {
            val type = it.nodeType()
            when (type) {
                ENode.str -> add((it as StrNode).value)
                ENode.num -> add((it as NumNode).value)
                ENode.boolean_ -> add((it as BooleanNode).value)
                ENode.arr -> add(ARR((it as ARRNode)))
                ENode.eon -> add(EON(it as EONNode))
                else -> add(it)
            }
        }
    }

    override fun removeAt(index: Int): Any {
        return super<ArrayList<Any>>.removeAt(index)
    }

    override val size: Int
        get() = super<ArrayList<Any>>.size


    @JianFun(notes = "返回=输出文本。")
    open fun 到文本():String{
        return toString()
    }

    @JianFun(notes = """删除指定成员； 参数1=位置：整数""")
    open fun 删除(k:Int):Boolean{
        // An out-of-range position reports false instead of throwing.
        if(k < 0 || k >= size) return false
        removeAt(k)
        return true
    }


    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        // Appends every argument in the order given and always reports true.
        if(name=="加入"){
            pars.forEach {
                add(it)
            }
            return true

        }
        if(name=="插入"){
            // first parameter is the position, the rest are inserted from there on
            if(pars.size>1 && pars[0] is Int){
                var p = pars[0] as Int
                // The position may equal size, which appends at the end. For example, on [a,b],
                // 插入(1,x,y) inserts x at 1 and y at 2, giving [a,x,y,b].
                if(p < 0 || p > size) return false
                for (i in 1 until pars.size){
                    add(p,pars[i])
                    // Advancing p keeps the inserted arguments in their given order.
                    p++
                }
            }
            // With fewer than two arguments, or a first argument that is not an Int, nothing is
            // inserted but true is still returned.
            return true
        }

        return super.pFun(data, name, pars)
    }


    override fun getPar(s: String, api: JianLeiApi?): Any? {
        return super<JianObject>.getPar(s, api)
    }

    override fun addListener(s: String, node: J2Node, api: JianLeiApi) {
        super<JianObject>.addListener(s, node, api)
    }


    @JianFun(notes = """参数1=位置:整数：；返回=键对应的数据""")
    open fun 读(p: Int):Any{
        return 取(p)
    }
    @JianFun(notes = """参数1=位置:整数：；返回=键对应的数据""")
    open fun 取(p:Int):Any{
        // An out-of-range position yields a NULL value rather than an exception; 读 goes through
        // this same path.
        return if(p>=0 && p<size)
            get(p)
        else NULL()
    }


    @JianFun(notes = """合并为字符串;参数1:字符串=成员之间的分界符号""")
    open fun 合并(k:String):String{
        if(size==0)return ""
        val sb = StringBuilder()
        forEach {
            sb.append(it.toString())
            sb.append(k)
        }
        // drop the trailing separator
        if(k.isNotEmpty())
            // For example, [1,2] joined with "," builds "1,2," and trimming k.length characters
            // leaves "1,2".
            sb.delete(sb.length - k.length,sb.length)
        return sb.toString()
    }

    @JianFun(notes = """返回=项目数()和成员数() 返回的结果一致，均为成员数量。""")
    open fun 成员数():Int{
        return size
    }
    @JianFun(notes = """返回=项目数()和成员数() 返回的结果一致，均为成员数量。""")
    open fun 项目数():Int{
        return size
    }

    @JianFun(notes = "删除所有成员")
    open fun 清空():Boolean{
        clear()
        return true
    }

    override fun toString(): String {

        val sb = StringBuilder()
        sb.append("[")
        forEach {
            sb.append(ScriptUtils.toLiteral(it))
            sb.append(",")
        }
        // The last comma is removed only when at least one member was written, so an empty list
        // renders as [].
        if(sb.length>1)sb.deleteCharAt(sb.length - 1)
        sb.append("]")
        return sb.toString()
    }

}
