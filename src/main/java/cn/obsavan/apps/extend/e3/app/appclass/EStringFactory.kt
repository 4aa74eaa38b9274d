/*
 * Runs a script call against a string by reflection. evaluate first looks the call up among the
 * methods of funs, a wrapper around the string. If that lookup or call throws, it repeats the same
 * call on the String object itself. invokeMethod turns the call's arguments into parameter classes
 * for an exact getDeclaredMethod match and returns "" when the method yields null.
 */
package cn.obsavan.apps.extend.e3.app.appclass

import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.script.app.CallInfo
import cn.obsavan.apps.extend.script.app.E3Exception
import cn.obsavan.toolutils.utils.StringUtils
import cn.obsavan.toolutils.utils.toDoubleValue
import java.lang.reflect.Method
import java.util.Locale

class EStringFactory {


    fun invokeMethod(o: Any, e: CallInfo): Any {
        val paramTypes:ArrayList<Class<*>> = arrayListOf()

        val params:ArrayList<Any> = arrayListOf()
        for (event in e.args) {
            // Kotlin's Boolean, Int, Float and Double classes here are the primitive types, which
            // match how funs declares its parameters, so args ("ab", 2L) look up a method taking
            // (String, int). Other values use their exact runtime class, so a method that declares
            // a supertype is not found.
            val paramType = when (event) {
                is String -> String::class.java
                is Boolean -> Boolean::class.java as Class<*>
                is Int, is Long -> Int::class.java as Class<*>
                is Float -> Float::class.java as Class<*>
                is Double -> Double::class.java as Class<*>
                else -> event::class.java
            }
            paramTypes.add(paramType)
            // Long is narrowed to Int to fit that signature, and values past the Int range wrap,
            // so 3000000000 becomes -1294967296.
            params.add(if (event is Long) event.toInt() else event)

        }

        // 获取方法对象
        if(paramTypes.isEmpty()){
            val method: Method = o::class.java.getDeclaredMethod(e.name)
            // 调用方法并返回结果
            method.invoke(o).run { return this ?: "" }
        }else{
            val method: Method = o::class.java.getDeclaredMethod(e.name, *paramTypes.toTypedArray())
            // 调用方法并返回结果
            method.invoke(o, *params.toTypedArray()).run { return this ?: "" }
        }


    }

    fun evaluate(str: String, f: CallInfo): Any {
        try{
            return invokeMethod(funs(str), f)
        }catch (e: java.lang.Exception){
            try{
                return invokeMethod(str, f)
            }catch (e: java.lang.Exception){
                // Failures of the first attempt are always dropped, and from the second attempt
                // only an E3Exception passes through. Any other failure, including a missing
                // method, ends as an E3Exception with code -1.
                if(e is E3Exception) throw e
            }
        }
        throw E3Exception(-1, "")

    }


    class funs(val str: String) {


        fun 取右边(lenght: Int, ): String {

            // Asking for more characters than the string holds gives an empty string instead of
            // throwing, so "abcdef", 2 gives "ef" and "ab", 5 gives an empty string.
            val v=if(str.length < lenght){
                null
            }else str.substring(str.length - lenght)

            return v ?: ""
        }

        fun 分割文本(l: String): EONArray {
            val arr = EONArray()
            // Trailing empty pieces are kept, so "a,b," split on "," gives a, b and an empty
            // string.
            arr.datas.addAll(this.str.split(l))
            return arr
        }

        fun 删全部空(): String {
            // Removes only space characters, so tabs and line breaks remain, unlike the trim
            // variants, which strip all whitespace.
            return str.replace(" ", "")
        }

        fun 删尾空(): String {
            return str.trimEnd()
        }

        fun 删首尾空(): String {
            return str.trim()
        }

        fun 删首空(): String {
            return str.trimStart()
        }

        fun 到大写(): String {
            return str.uppercase(Locale.getDefault())
        }

        fun 到小写(): String {
            return str.lowercase(Locale.getDefault())
        }


        fun 到小数(): Double {
            return str.toDoubleValue()
        }

        fun 到整数(): Int {
            return StringUtils.toIntValue(str)
        }

        fun 取左边(lenght: Int, ): String {
            val v=
                StringUtils.prefixOfLength(lenght, str)

            return v ?: ""
        }

        fun 取文本(start: Int, end:Int): String {
            // end is exclusive, and out-of-range indices throw, which evaluate turns into its
            // generic code -1 error.
            return str.substring(start, end)
        }

        fun 寻找文本(
            寻找文本: String,
            起始位置:Int,
            区分大小写:Boolean,
        ): Int {
            // The flag is negated because indexOf takes ignoreCase. The result is -1 when nothing
            // is found.
            return str.indexOf(寻找文本,起始位置,!区分大小写)
        }

        fun 替换文本(
            l1: String,
            l2: String
        ): String {

            return str.replace(l1,l2)
        }

        fun 比较(
            欲比较文本: String,
            无视大小写:Boolean
        ): Boolean {
            // Here the flag is passed straight through as ignoreCase, the opposite sense to the
            // search above.
            return str.equals(欲比较文本, 无视大小写)
        }

        fun 长度(): Int {
            return str.length
        }

    }

}
