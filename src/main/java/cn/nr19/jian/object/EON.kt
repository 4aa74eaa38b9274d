/*
 * Holds a script-side object as a String-keyed HashMap, built empty, from another map, or from a
 * parsed EONNode, which can itself be parsed from text. String, number and boolean nodes are
 * unwrapped, and nested nodes become ARR and EON instances. put treats a null value as deletion.
 * Typed getters read members with optional forced conversion, while getPar, pFun and the annotated
 * methods expose the map to scripts. toString renders it back as a key:value literal that can
 * optionally drop braces, use line breaks and skip empty values.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NULL
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode
import app.renroto.JianEval
import app.renroto.ScriptUtils

open class EON : HashMap<String,Any?>, JianObject {

    constructor() : super()
    constructor(vs:Map<String,Any?>):super(){
        putAll(vs)
    }
    constructor(v:String):this(EONNode(v))
    constructor(v: EONNode) {
        v.datas.entries.forEach{
            when(it.value.nodeType()){
                ENode.str-> put(it.key,(it.value as StrNode).value)
                ENode.num-> put(it.key,(it.value as NumNode).value)
                ENode.boolean_-> put(it.key,(it.value as BooleanNode).value)
                ENode.arr-> put(it.key,ARR(it.value as ARRNode))
                ENode.eon-> put(it.key,EON(it.value as EONNode))
                else-> put(it.key,it.value)
            }
        }
    }
    /**
     * Returns the map itself rather than the previous value, so calls can be chained. Passing null
     * deletes the key instead of storing null.
     */
    final override fun put(k: String, v:Any?): EON {
        if(v == null)
            remove(k)
        else
            super.put(k,v)
        return this
    }

    /**
     * A member resolved by JianObject takes precedence. The key is looked up only when that yields
     * null, and a missing key gives NULL rather than null.
     */
    override fun getPar(name: String, data: JianLeiApi?): Any {
        val pa = super.getPar(name, data)
        if (pa == null)
            return get(name)?:NULL()
        return pa
    }

    @JianFun(notes = """参数1=键名:文本类型：；返回=键对应的数据""")
    open fun 读(s: String):Any{
        return 取(s)
    }
    @JianFun(notes = """取所有成员名称，返回=数组<字符串>：成员名称数组""")
    open fun 取所有键():ARR{
        val arr = ARR()
        entries.forEach {
            arr.add(it.key)
        }
        return arr
    }

    @JianFun(notes = """参数1=键名:文本类型：；返回=键对应的数据""")
    open fun 取(键名:String):Any{
        return get(键名)?:NULL()
    }

    override fun addListener(s: String, node: J2Node, api: JianLeiApi) {
        super<JianObject>.addListener(s, node, api)
    }

    /**
     * Int and Double are converted to Float. Other types give null unless qiangzhi is set; then
     * toString().toFloat() is tried, which throws NumberFormatException on text such as "abc". A
     * missing key gives null in every mode.
     */
    fun getFloat(key:String, qiangzhi:Boolean = false):Float?{
        val v = get(key)?:return null
        return when (v) {
            is Float -> v
            is Int -> v.toFloat()
            is Double -> v.toFloat()
            else -> if(qiangzhi) v.toString().toFloat() else null
        }
    }
    fun getInt(key:String, qiangzhi:Boolean = false):Int?{
        val v = get(key) ?:return null
        if(v is Int)return v
        // Fractions are truncated toward zero, so 2.9f becomes 2.
        if(v is Float)return v.toInt()
        if(v is Double)return v.toInt()
        // Forced conversion of any other type is left to JianEval.toInt.
        if(qiangzhi)return JianEval.toInt(v)
        return null
    }

    fun getStr(key:String, qiangzhi:Boolean = false):String?{
        val v = get(key) ?:return null
        // StrNode values are unwrapped. Any other type is stringified only when qiangzhi is set.
        return when (v) {
            is String -> v
            is StrNode -> v.value
            else -> if(qiangzhi) "$v" else null
        }
    }

    fun getBoolean(key:String, qiangzhi:Boolean = false):Boolean?{
        val v = get(key) ?:return null
        // An Int counts as true only when it is exactly 1. Forced conversion accepts only the
        // exact lowercase text "true", so "True" gives false.
        return when (v) {
            is Boolean -> v
            is Int -> v == 1
            else -> if(qiangzhi) "$v" == "true" else null
        }
    }
    fun getArr(key:String):ARR?{
        // A missing key and a value of another type both give null.
        return get(key) as? ARR?:null
    }
    fun getEON(key:String):EON?{
        return get(key) as? EON?:null
    }
    fun str(key:String,def:String):String{
        return getStr(key)?:def
    }
    fun int_(key:String,def:Int):Int{
        // No forced conversion happens here, so int_("a", 5) on a stored "3" returns 5.
        return getInt(key)?:def
    }
    fun boolean_(key:String,def:Boolean):Boolean{
        return getBoolean(key)?:def
    }


    override fun onKill() {
        super<JianObject>.onKill()
    }

    override fun onPause() {
        super<JianObject>.onPause()
    }

    override fun onResume() {
        super<JianObject>.onResume()
    }

    override fun onStart() {
        super<JianObject>.onStart()
    }


    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        // Only exactly two arguments are handled here, with the key taken via toString. Any other
        // count falls through to JianObject.pFun.
        when (name) {
            "设",
            "设置"->{
                if(pars.size==2){
                    put(pars[0].toString(),pars[1])
                    return true
                }
            }
        }
        return super<JianObject>.pFun(data, name, pars)
    }


    @JianFun(notes = """删除指定成员； 参数1：成员名称""")
    open fun 删除(s:String):Boolean{
        // Returns true whether or not the key existed.
        if(containsKey(s))
            remove(s)
        return true
    }
    fun toString(dakuohao:Boolean,isN:Boolean = false,jumpNull:Boolean = false):String{
        val sb = StringBuilder()
        entries.forEach{
            // A value equal to this map aborts rendering with a ParserException.
            if(it.value == this){
                throw ParserException("什么神仙操作  自己赋值给自己？？？", 0)
            }
            // with jumpNull, null, empty and zero/false values are skipped
            var bs = if(jumpNull){
                // A Double zero and every other type fall into else and are kept.
                when(val v = it.value){
                    null -> true
                    is String -> v.isEmpty()
                    is Int -> v ==0
                    is Float -> v==0f
                    is Boolean -> v==false
                    else->false
                }
            }else{
                false
            }
            if(!bs){
                // keys that are not plain identifiers get quoted
                val k = if(it.key.isNotEmpty()) it.key.matches("^[\\u4e00-\\u9fa5a-zA-Z0-9_]*\$".toRegex()) else false
                // Numbers, nodes, nested EON or ARR values and booleans are written raw.
                // Everything else, including plain strings, goes through ScriptUtils.toLiteral.
                val sv = when (it.value) {
                    is Number -> it.value.toString()
                    is Node -> it.value.toString()
                    is EON -> it.value.toString()
                    is ARR -> it.value.toString()
                    is Boolean -> it.value.toString()
                    else -> ScriptUtils.toLiteral(it.value.toString())
                }
                // An empty key fails the identifier check, so it is also written through
                // toLiteral.
                if(!k){
                    sb.append(ScriptUtils.toLiteral(it.key))
                }else{
                    sb.append(it.key)
                }
                sb.append(":")
                sb.append(sv)
                // With isN each pair ends with a line break instead of a comma, so two entries
                // give two lines once trimmed.
                if(isN)
                    sb.append("\n")
                else
                    sb.append(",")

            }
        }

        // Drops the final separator, which is one character in both modes. An empty map yields ""
        // or "{}".
        if(sb.length >1)
            sb.delete(sb.length - 1, sb.length)
        return if(dakuohao)
            "{$sb}"
        else sb.toString()
    }

    override fun toString(): String {
        return toString(true)
    }
    @JianFun(notes = """返回=项目数()和成员数() 返回的结果一致，均为成员数量。""")
    open fun 成员数():Int{
        return super.size
    }
    @JianFun(notes = """返回=项目数()和成员数() 返回的结果一致，均为成员数量。""")
    open fun 项目数():Int{
        return super.size
    }

    @JianFun(notes = """删除所有成员""")
    open fun 清空():Boolean{
        clear()
        return true
    }


    @JianFun(notes = """参数1=成员名称:文本类型：；返回=逻辑：成员存在返回真，否则返回假""")
    open fun 成员是否存在(s:String):Boolean{
        // Because put deletes on null, a key set to null through put reports false.
        return containsKey(s)
    }


    @JianFun(notes = """合并为字符串;参数1:字符串=成员之间的分界符号""")
    open fun 合并(s:String):String{
        if(size==0)return ""
        val sb = StringBuilder()
        // Iterating the map yields entries whose toString is key=value, so {a:1} joined with ";"
        // gives "a=1". An empty map returns "" before this.
        forEach {
            sb.append(it.toString())
            sb.append(s)
        }
        // drop the trailing separator
        if(s.isNotEmpty())
            sb.delete(sb.length - s.length,sb.length)
        return sb.toString()
    }


    @JianFun(notes = "返回=输出文本。")
    open fun 到文本():String{
        return toString()
    }

}
