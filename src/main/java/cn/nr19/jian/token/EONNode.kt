/*
 * Stores an object as an insertion-ordered map from key to node. The map can start empty, come
 * from object text through the lexer and object parser, or come from an EON with each value
 * converted by JianEval.toNode. The typed getters return a stored value only when its node type
 * matches, otherwise they fall back to a default or null. Printing keeps insertion order and
 * quotes keys that cannot stand bare.
 */
package cn.nr19.jian.token

import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.`object`.EON
import app.jian.parse.JianParser
import app.jian.parse.Lexer
import app.jian.parse.TokenParser
import app.renroto.JianEval
import app.renroto.ScriptUtils

/**
 * 对象表达式节点
 */
class EONNode:Node {

    /**
     * 对象的数据，key 为对象的键名，value为节点
     */
    val datas = LinkedHashMap<String,Node>()

    constructor()

    /**
     * 对象文本生成，例如 { a:1,b:2 } 这种形式
     */
    constructor(code:String) {
        var node:EONNode ?
        if(code.isEmpty()) {
            node = EONNode()
        }else {
            // Token errors from lexing or parsing are caught and logged with their position in the
            // source text. The object is then left empty rather than the error being passed to the
            // caller.
            try {
                val list = Lexer().tokenizeLiterals(code)
                val parser = JianParser()
                parser.tokens.addAll(list)
                node = if(list.isEmpty()) {
                    EONNode()
                }else {
                    parser.parseObject(TokenParser.nextToken(parser))
                }
            }catch (e: TokenException) {
                e.printStackTrace()
                ScriptUtils.logValues("errrrr",e.message,e.javaClass)
                val positionMessage = JianEval.positionError(e.position,code,e.message ?: "")
                logPosition(positionMessage)
                ScriptUtils.logValues("EON解析失败",JianEval.positionError(e.position,code,e.message ?: ""),code)
                node = null
            }
        }
        if(node != null) {
            datas.putAll(node.datas)
        }
    }

    private fun logPosition(message: String) {

    }


    constructor(e:EON):super() {
        e.keys.forEach {
            // Every EON key must map to a non-null value, because the !! throws otherwise.
            val obj = e[it]!!
            datas[it] = JianEval.toNode(obj)
        }
    }

    fun get(key:String):Node? {
        return datas[key]
    }

    /**
     * Passing null removes the key, so this path never stores null.
     */
    fun put(key:String,value:Node?) {
        if(value == null) {
            datas.remove(key)
            return
        }
        datas[key] = value
    }

    override fun nodeType(): ENode {
        return ENode.eon
    }

    fun put(e:EONJNode) {
        // The entry's value must already be set, or the !! throws.
        datas.put(e.name,e.value!!)
    }

    //断言相关 start
    fun str(key:String,def:String):String {
        val value = get(key)
        if(value is StrNode) {
            return value.value
        }
        return def
    }
    fun int_(key:String,def:Int):Int {
        val value = get(key)
        // Converts through JianEval.toInt and falls back to def, whereas getInt calls toInt
        // directly and returns null on a type mismatch.
        if(value is NumNode) {
            return JianEval.toInt(value.value)
        }
        return def
    }
    fun boolean_(key:String,def:Boolean):Boolean {
        val value = get(key)
        if(value is BooleanNode) {
            return value.value
        }
        return def
    }
    fun getInt(key:String):Int? {
        val value = datas[key] ?: return null
        return if(value is NumNode) {
            value.value.toInt()
        }else{
            null
        }
    }
    fun getEONObj(key:String):EONNode? {
        val value = datas[key] ?: return null
        return if(value is EONNode) {
            value
        }else{
            null
        }
    }
    fun getArrayObj(key:String):ARRNode? {
        val value = datas[key] ?: return null
        return if(value is ARRNode) {
            value
        }else{
            null
        }
    }
    fun getStr(key:String):String? {
        val value = datas[key] ?: return null
        return if(value is StrNode) {
            value.value
        }else{
            null
        }
    }
    //断言相关 end


    override fun toString(): String {
        val builder = StringBuilder("{")
        if(datas.size > 0) {
            datas.forEach {
                // Bare keys may contain only basic-range CJK ideographs, ASCII letters, digits and
                // underscore. For example, key a_1 prints as a_1, while key a b prints quoted,
                // with backslashes and quotes escaped.
                val p = "^[\\u4e00-\\u9fa5a-zA-Z0-9_]*\$"
                if (it.key.isEmpty() || !p.toRegex().matches(it.key)) {
                    builder.append("\"")
                    builder.append(it.key.replace("\\", "\\\\").replace("\"", "\\\""))
                    builder.append("\"")
                }else{
                    builder.append(it.key)
                }
                builder.append(":")
                builder.append(it.value)
                builder.append(",")
            }
            // Drops the comma written after the last entry, so two entries print as {a:1,b:2}.
            builder.deleteCharAt(builder.length - 1)
        }
        return builder.append("}").toString()
    }

}
