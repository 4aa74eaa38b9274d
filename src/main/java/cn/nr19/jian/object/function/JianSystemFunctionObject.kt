/*
 * Supplies built-in functions to the script runtime as open methods on a JianObject subclass: type
 * conversion, math, random numbers, text slicing and searching, MD5, timestamp formatting, E2
 * selector extraction and regex helpers. pFun catches one-argument calls to four conversion names
 * and sends every other call to the superclass. The E2 helpers read the script variable 源 through
 * JianLeiApi.getVar, turn it into text and pass it to SelectorEngine. 取左边 and 取右边 share one
 * instance kept in JianEval.systemFunction, which is created on first use. Index-based text
 * helpers rely on substring, so positions out of range throw instead of returning empty text.
 */
package cn.nr19.jian.`object`.function

import app.renroto.JianEval
import app.renroto.ScriptUtils
import app.renroto.SelectorEngine
import cn.nr19.jian.exception.E2ParserException
import cn.nr19.jian.factory.JsFactory
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianObject
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

import kotlin.math.abs

// 系统函数对象

open class JianSystemFunctionObject: JianObject {

    /**
     * The lifecycle, listener and parameter overrides only call through to JianObject and add no
     * behavior of their own.
     */
    override fun onStart() {
        super.onStart()
    }
    override fun onPause() {
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
    }
    override fun onKill() {
        super.onKill()
    }

    override fun addListener(name: String, node: J2Node, api: JianLeiApi) {
        super.addListener(name, node, api)
    }

    override fun getPar(name: String, api: JianLeiApi?): Any? {
        return super.getPar(name, api)
    }

    override fun setPar(name: String, value: Any): Any? {
        return super.setPar(name, value)
    }

    /**
     * Only calls with exactly one argument are checked against the conversion names. Any other
     * name or argument count goes to super.pFun.
     */
    override fun pFun(data: JianLeiApi,name: String, pars: List<Any?>): Any? {
        if (pars.size==1){
            val value =pars[0]
            return when(name){
                // 基本功能
                "到文本"->{
                    // Node values yield their value field or toString. Null and any type not
                    // listed, such as Boolean, yield an empty string.
                    return when (value) {
                        is String -> value
                        is Number -> value.toString()
                        is E3Node -> value.value
                        is JsNode -> value.value
                        is E2Node -> value.value
                        is Node -> value.toString()
                        else -> ""
                    }
                }
                "到整数"->JianEval.toInt(value)
                "到小数"->JianEval.toDouble(value)
                "到逻辑"->{
                    // Examples: 0 and 0.0 give false; "" gives false but "0" gives true, because
                    // only the length is checked; any other non-null object gives true.
                    when(value){
                        is Number -> value.toDouble() != 0.0
                        is String -> value.length>0
                        is Boolean -> value
                        null -> false
                        else -> true
                    }
                }

                else->super.pFun(data,name,pars)
            }
        }
        return super.pFun(data,name,pars)
    }

    /**
     * 以 源 为执行源运行 javascript 脚本，返回脚本结果
     */
    open fun evalJS(lei: JianLeiApi,源:String,脚本: String):String{
        // Each call builds a new JsFactory with a fresh JianLei and 源 as its source, then returns
        // whatever evaluate produces for the script.
        val fact = JsFactory(源, JianLei(),"");
        return fact.evaluate(脚本)
    }

    /**
     * 按指定编码（UTF-8、GBK 等）进行 URL 解码，编码不支持时返回原文
     */
    open fun URL解码(源码:String,编码:String):String{
        if (源码.isEmpty())
            return ""
        try {
            // URLDecoder also turns '+' into a space. A malformed % escape raises
            // IllegalArgumentException, which is not caught here and reaches the caller.
            return URLDecoder.decode(源码,编码)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return 源码
    }

    open fun 弧度转角度(value:Double):Double{
        return Math.toDegrees(value)
    }

    open fun 角度转弧度(value:Double):Double{
        return Math.toRadians(value)

    }

    /**
     * 返回角度（弧度制）的余弦值
     */
    open fun 求余弦(value:Double):Double{
        return Math.cos(value)
    }

    /**
     * 返回参数的自然对数（以 e 为底）
     */
    open fun 求自然对数(value:Double):Double{
        return Math.log(value)
    }

    /**
     * 返回反余弦值
     */
    open fun 求反余弦(value:Double):Double{
        return Math.acos(value)
    }

    /**
     * 返回反正切值
     */
    open fun 求反正切(value:Double):Double{
        return Math.atan(value)
    }

    /**
     * 返回反正弦值
     */
    open fun 求反正弦(value:Double):Double{
        return Math.asin(value)
    }

    open fun 取绝对值(value:Int):Int{
        return abs(value)
    }
    open fun 取绝对值(value:Long):Long{
        return abs(value)
    }
    /**
     * The Float overload widens its result to Double, so callers always get a Double back.
     */
    open fun 取绝对值(value:Float):Double{
        return abs(value).toDouble()
    }

    open fun 取绝对值(value:Double):Double{
        return abs(value)

    }

    open fun 数据():EON{
        return EON()
    }

    open fun 数组():ARR{
        return ARR()
    }

    open fun 键对值(lei: JianLeiApi):EON{
        return EON()
    }

    open fun 取随机数(min: Long, max: Long): Long {
        // Math.random is in [0,1). For min 1 and max 6, scaling by 6 and adding 1 gives [1,7), and
        // truncation yields 1 to 6 inclusive.
        return (Math.random() * (max - min + 1L) + min).toLong()
    }

    open fun 取随机数(min: Int, max: Int): Int {
        return (Math.random() * (max - min + 1) + min).toInt()
    }

    /**
     * Same formula as 取随机数, kept under a second script name.
     */
    open fun 随机数(min: Long, max: Long): Long {
        return (Math.random() * (max - min + 1L) + min).toLong()
    }

    open fun 随机数(min: Int, max: Int): Int {
        return (Math.random() * (max - min + 1) + min).toInt()
    }

    /**
     * Counts the characters of the decimal form, including a minus sign: -42 gives 3.
     */
    open fun 长度(str: Int): Int {
        return str.toString().length;
    }
    open fun 长度(text: String): Int {
        return text.length;
    }

    open fun 取网页文本(源码: String): String {
        // Removes anything shaped like an opening or closing tag whose name is made of word
        // characters. For example, "<b>hi</b>" becomes "hi". Entities stay as they are.
        val regex = Regex("<(/|)\\w+[^>]*>");
        return regex.replace(源码, "");
    }

    open fun 翻转文本(text: String): String {
        // Inserting each character at index 0 reverses the order: "abc" builds the list [c, b, a].
        var list = ArrayList<String>()
        for (i in 0 until text.length) {
            list.add(0, text[i].toString())
        }
        val ss = StringBuilder()
        for (s1 in list) {
            ss.append(s1)
        }
        return ss.toString()

    }

    open fun 文本替换(text: String, old: String, to: String): String {
        // Literal, case-sensitive replacement of every occurrence.
        return text.replace(old,to,false)
    }

    open fun 文本替换2(text: String, start:Int, end:Int, to: String): String {
        // Keeps the text before start and from end onward. For example, "abcdef" with 1, 3 and "X"
        // gives "aXdef". If end is past the length, the result is "".
        if (text.length<end) return ""
        return "${text.substring(0,start)}$to${text.substring(end)}"
    }

    open fun 文本替换3(text: String, old: String, to: String): String {
        // old is compiled as a regex, and Regex.replace treats $n in to as a group reference.
        val regex = Regex(old);
        val value = regex.replace(text, to);
        ScriptUtils.logValues("文本替换3")
        return value;
    }

    open fun 取当前时间戳(ms:Boolean):Long{
        // true returns milliseconds, false returns whole seconds. The JianLeiApi overload below
        // always returns seconds.
        return if(ms) System.currentTimeMillis();
        else System.currentTimeMillis()/1000;
    }
    open fun 取当前时间戳(lei: JianLeiApi):Long{
        return System.currentTimeMillis()/1000;
    }

    open fun 到大写(text: String): String {
        return text.uppercase();
    }

    open fun 到小写(text: String): String {
        return text.lowercase();
    }
    open fun 删尾空(text: String): String {
        return text.trimEnd();
    }

    open fun 删首尾空(text: String): String {
        return text.trim();
    }

    open fun 删首空(text: String): String {
        return text.trimStart();
    }

    open fun 删全部空(text: String): String {
        // Only ASCII spaces are removed; tabs and line breaks stay.
        return text.replace(" ","",false);
    }

    open fun 取文本右边(欲取其部分的文本: String, 欲取出字符的数目: Int): String {
        // Takes the last N characters: "abcdef" with 2 gives "ef". A count that is negative or
        // larger than the length throws.
        return 欲取其部分的文本.substring(欲取其部分的文本.length-欲取出字符的数目);
    }

    open fun 取文本左边(欲取其部分的文本: String, 欲取出字符的数目: Int): String {
        return 欲取其部分的文本.substring(0,欲取出字符的数目);
    }
    open fun 取右边(欲取其部分的文本: String, lenght: Int): String  {
        // 共用的系统函数对象，首次使用时创建
        var systemFunction = JianEval.systemFunction
        // Creates the shared instance on first use and stores it back, so later calls reuse it.
        if (systemFunction == null) {
            systemFunction = JianSystemFunctionObject()
            JianEval.systemFunction = systemFunction
        }
        // lenght is an Int, so this resolves to the count-based 取文本右边 overload, not the keyword
        // one.
        return systemFunction.取文本右边(欲取其部分的文本,lenght)?:"";
    }

    open fun 取左边(欲取其部分的文本: String, lenght: Int): String  {
        // 共用的系统函数对象，首次使用时创建
        var systemFunction = JianEval.systemFunction
        if (systemFunction == null) {
            systemFunction = JianSystemFunctionObject()
            JianEval.systemFunction = systemFunction
        }
        return systemFunction.取文本左边(欲取其部分的文本,lenght)?:"";
    }
    open fun 取MD5值(text: String): String{
        return md5(text)
    }

    open fun md5(str: String): String {
        var str = str
        var digest: ByteArray ?= null
        try {
            // Empty input is hashed as "0", so "" and "0" give the same digest. Input is cut to
            // 10240 characters, so texts that agree in their first 10240 characters hash alike.
            if (str.isEmpty()) {
                str = "0"
            } else if (str.length > 10240) {
                str = str.substring(0, 10240)
            }
            val md5 = MessageDigest.getInstance("MD5")
            digest = md5.digest(str.toByteArray(charset("UTF-8")))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return ""
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return ""
        }

        //16是表示转换为16进制数
        val sb = StringBuilder(digest!!.size * 2)
        for (b in digest) {
            // Masking maps the signed byte to 0..255. Zero-padding values below 0x10 gives two hex
            // digits per byte, 32 characters for MD5.
            val i: Int = b.toInt() and 0xff
            if (i < 0x10) {
                //小于0x10的数需要在前面补0
                sb.append("0")
            }
            sb.append(Integer.toHexString(i))
        }
        return sb.toString()
    }

    open fun 时间戳到文本(time: Long,pattern: String): String {
        var timeStr: Long = time
        // A value with more than 10 digits is taken as milliseconds; otherwise it is seconds and
        // is multiplied by 1000, so 86400 becomes 86400000. SimpleDateFormat uses the default time
        // zone and locale.
        if (timeStr.toString().length > 10) {
        } else {
            timeStr = timeStr * 1000
        }
        //日期时间戳格式化
        val date = Date(timeStr)
        return SimpleDateFormat(pattern).format(date)
    }

    open fun 时间到文本(time: Long,pattern: String): String {
        return 时间戳到文本(time,pattern)
    }

    open fun 时间到文本(time: Int,pattern: String): String{
        return 时间戳到文本(time.toLong(),pattern)
    }

    open fun 倒找文本(text: String, value: String): Int {
        return text.lastIndexOf(value);
    }

    open fun 取文本(欲取其部分的文本: String, 开始位置: Int, 结束位置: Int): String {
        return 欲取其部分的文本.substring(开始位置, 结束位置);
    }

    open fun 取文本中间(欲取其部分的文本: String, 左边: String, 右边: String): ARR {
        val arr = ARR();
        if (欲取其部分的文本.isEmpty()||左边.isEmpty()||右边.isEmpty()) return arr;
        // Trace for "a[1]b[2]" with "[" and "]": z=1, so the content starts at 2 and "]" is found
        // at 3, adding "1". The next "[" is at 5, so the content starts at 6 and "]" is at 7,
        // adding "2". The search from 8 returns -1 and the loop ends.
        var z = 欲取其部分的文本.indexOf(左边,0);
        while (z < 欲取其部分的文本.length && z != -1){
            val beginLenght = 左边.length+z;
            z = 欲取其部分的文本.indexOf(右边,beginLenght);
            if (z == -1) break;
            arr.add(欲取其部分的文本.substring(beginLenght,z));
            // 从右边之后继续查找下一个左边
            z = 欲取其部分的文本.indexOf(左边,z+右边.length);
        }
        return arr;
    }

    open fun 取文本中间2(欲取其部分的文本: String, 左边: String, 右边: String): String{

        if (欲取其部分的文本.length==0 || 左边.length==0 || 右边.length==0) return "";

        // Uses only the first left marker and the first right marker after it. Returns "" if
        // either marker is missing.
        val beginIndex = 欲取其部分的文本.indexOf(左边,0)
        if (beginIndex == -1) return "";
        val beginLenght = 左边.length+beginIndex;
        val endIndex = 欲取其部分的文本.indexOf(右边,beginLenght)
        if (endIndex == -1) return "";

        return 欲取其部分的文本.substring(beginLenght,endIndex);
    }



    open fun 取文本左边(欲取其部分的文本: String, 关键词: String): String{
        // 获取左部分
        val z = 欲取其部分的文本.indexOf(关键词,0);
        // z<1 returns "" both when the keyword is absent and when it sits at position 0.
        if (z<1) return "";
        return 欲取其部分的文本.substring(0,z);
    }

    open fun 取文本左边2(欲取其部分的文本: String, 关键词: String): String{
        // 获取左部分
        val z = 欲取其部分的文本.lastIndexOf(关键词);
        if (z<1) return "";
        return 欲取其部分的文本.substring(0,z);
    }

    open fun 取文本左边3(欲取其部分的文本: String, 关键词: String,起始搜寻位置: Int): String{
        // 获取左部分
        val z = 欲取其部分的文本.indexOf(关键词,起始搜寻位置);
        if (z<1) return "";
        return 欲取其部分的文本.substring(0,z);
    }
    open fun 取文本右边(欲取其部分的文本: String, 关键词: String): String{
        // 获取右部分
        val z = 欲取其部分的文本.indexOf(关键词,0);
        // Returns the text after the first occurrence: "a=b=c" with "=" gives "b=c", while 取文本右边2
        // gives "c".
        if (z==-1) return "";
        return 欲取其部分的文本.substring(关键词.length+z);
    }

    open fun 取文本右边2(欲取其部分的文本: String, 关键词: String): String{
        // 获取右部分
        val z = 欲取其部分的文本.lastIndexOf(关键词);
        if (z==-1) return "";
        return 欲取其部分的文本.substring(关键词.length+z);
    }
    open fun 取文本右边3(欲取其部分的文本: String, 关键词: String,起始搜寻位置: Int): String{
        // 获取右部分
        val z = 欲取其部分的文本.indexOf(关键词,起始搜寻位置);
        if (z==-1) return "";
        return 欲取其部分的文本.substring(关键词.length+z);
    }
    open fun 取文本长度(text: String): Int{
        return text.length;
    }

    open fun 比较(欲比较文本: String, 比较文本: String, 无视大小写: Boolean): Boolean{
        return 欲比较文本.equals(比较文本,无视大小写);
    }

    open fun 替换文本(text: String, oldText: String,newText: String): String {
        return text.replace(oldText,newText,false);
    }

    open fun 分割文本(text: String, split: String): ARR {
        // The delimiter is literal, not a regex, and adjacent delimiters produce empty elements:
        // "a,,b" gives [a, "", b].
        val split1 = text.split(split);
        val arr = ARR();
        for (value in split1){
            arr.add(value)
        }
        return arr;
    }

    /**
     * 按 E2 规则从 code 中提取全部结果
     */
    @Throws(E2ParserException::class)
    open fun e2s(lei: JianLeiApi, code: String, rule: String): ARR{
        // Each result is cast to String, so a non-String element throws ClassCastException. A null
        // result gives an empty ARR.
        val ret = SelectorEngine.evaluate(lei, code, rule)
        val list = ARR()
        ret?.forEach {
            list.add(it as String)
        }
        return list
    }

    /**
     * 按 E2 规则从 code 中提取结果
     */
    @Throws(E2ParserException::class)
    open fun e2(lei: JianLeiApi, code: String, rule: String): String {
        return SelectorEngine.evaluateFirst(lei, code, rule)
    }

    /**
     * 以变量 源 作为 code，按 E2 规则提取全部结果
     */
    @Throws(E2ParserException::class)
    fun e2s(lei: JianLeiApi, rule: String): ARR {
        val 源 = lei.getVar("源");
        // Same text conversion as 到文本 in pFun. A missing or unlisted value becomes "".
        val source = when (源) {
            is String -> 源
            is Number -> 源.toString()
            is E3Node -> 源.value
            is JsNode -> 源.value
            is E2Node -> 源.value
            is Node -> 源.toString()
            else -> ""
        }
        return e2s(lei,source,rule)
    }

    /**
     * 以变量 源 作为 code，按 E2 规则提取结果
     */
    @Throws(E2ParserException::class)
    fun e2(lei: JianLeiApi, rule: String): String {
        val 源 = lei.getVar("源");
        val source = when (源) {
            is String -> 源
            is Number -> 源.toString()
            is E3Node -> 源.value
            is JsNode -> 源.value
            is E2Node -> 源.value
            is Node -> 源.toString()
            else -> ""
        }
        return e2(lei,source,rule)
    }


    open fun 寻找文本(被搜寻的文本: String,欲寻找的文本: String): Int {
        return 被搜寻的文本.indexOf(欲寻找的文本,0)
    }
    open fun 寻找文本(被搜寻的文本: String,欲寻找的文本: String,起始搜寻位置:Int): Int {
        return 被搜寻的文本.indexOf(欲寻找的文本,起始搜寻位置)
    }

    open fun 寻找文本(被搜寻的文本: String,寻找文本: String,起始位置:Int,区分大小写: Boolean): Int {
        return 被搜寻的文本.indexOf(寻找文本,起始位置,!区分大小写)
    }

    /**
     * 从 fromIndex 开始查找 key 在 code 中的位置，跳过被转义的匹配
     * @param code 源
     * @param key 欲搜索的文本
     * @param fromIndex 搜索开始位置
     * @return 找不到时返回-1，否则返回下标
     */
    open fun 寻找文本2(code: String,key: String?, fromIndex:Int ):Int{
        // A null key throws here. If the match is escaped, the search starts again one past it: in
        // x\"y" with key ", the match at 2 is escaped, so the result is 4.
        var c = code.indexOf(key!!,fromIndex);
        if (c!=-1){
            val isYi = 是否为转义符(code,c);
            if (isYi) c = 寻找文本2(code,key,c+1)
        }
        return c;
    }

    /**
     * 判断 code 中 position 处的字符是否被转义，
     * 即其前面连续的 \ 个数为奇数
     * @param code 源
     * @param position 源下标位置
     */
    open fun 是否为转义符(code: String, position: Int):Boolean{
        var i = 0;

        var position = position;
        // Walks left counting consecutive backslashes and stops at the string start. An odd count
        // means escaped, so \" is escaped and \\" is not.
        while (true){
            // 向前查看一个字符
            position--
            var area = if (position<0) "" else code[position].toString();
            if (area!="\\"){
                break;
            }
            i++
        }
        var f = i%2==1
       return f
    }

    open fun 正则比较(欲比较文本: String,正则表达式: String):Boolean{
        // Identical strings match without compiling. Otherwise the pattern is searched anywhere,
        // ignoring case. An invalid pattern gives false.
        if (欲比较文本==正则表达式) return true
        try {
            if (欲比较文本.isEmpty() || 正则表达式.isEmpty()) return false;
            val p = Pattern.compile(正则表达式,Pattern.CASE_INSENSITIVE);
            return p.matcher(欲比较文本).find();
        }catch (e: Exception){
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 正则读取
     * 返回每次匹配的整体文本及其各分组，遇到未匹配的分组时立即返回已读取的结果
     */
    open fun 正则读取(text: String,reg: String): List<List<String>>{
        val matches = ArrayList<List<String>>();
        if (text.isEmpty() ) return matches;
        if (reg.isEmpty()) return matches;
        // MULTILINE makes ^ and $ match at each line boundary.
        val p = Pattern.compile(reg,Pattern.MULTILINE);
        val matcher = p.matcher(text);

        while (true){
            if (!matcher.find()) break;

            val groups = ArrayList<String>();
            var value = matcher.group()
            groups.add(value);
            val count = matcher.groupCount()
            for (i in 0 until count){
                value = matcher.group(i+1)
                // One unmatched optional group ends the whole read, so the current match and all
                // later matches are dropped.
                if (value == null) return matches;
                groups.add(value);
            }

            matches.add(groups)
        }

        return matches
    }

    /**
     * 正则匹配
     * 返回 数组 ( 数组 ( 各分组 ) )，未匹配的分组为空文本
     */
    open fun 正则匹配(text: String, rule: String): ARR {
        val arr = ARR();
        try {
            // Each row holds group 0, the whole match, followed by every group, with unmatched
            // groups as "". An invalid pattern is caught, and the rows collected so far are
            // returned.
            val p = Pattern.compile(rule);
            val matcher = p.matcher(text);

            while (true){
                if (!matcher.find()) break;
                val list = ARR();
                val count = matcher.groupCount() + 1;
                for (i in 0 until count) {
                    list.add(matcher.group(i)?:"")
                }
                arr.add(list)
            }
        }catch (e: Exception){
            e.printStackTrace();
        }
        return arr;
    }

}
