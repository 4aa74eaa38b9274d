/*
 * Evaluates a chained selector expression such as .css(a).a(href).th(x##y) against a source string
 * and returns a list of strings. evaluate handles whole-expression shortcuts (.all(), .q(), js=
 * code, the empty string) and otherwise passes the work to Evaluator. Evaluator.run pulls one
 * .name(value) step at a time from Tokenizer and keeps two lists: current, the working values each
 * step reads and replaces, and result, the output built up by the ix, c, var and jz steps. Control
 * and list steps are handled inside run, while transforms of a single value go to applyStep, which
 * uses selectItems and regexCapture as helpers. Every helper reaches the shared system-function
 * object through sysFun.
 */
package app.renroto

import androidx.compose.runtime.d
import cn.nr19.jian.exception.E2ParserException
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.function.JianSystemFunctionObject
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.utils.OItem
import java.net.URLEncoder
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.parser.Parser
import org.jsoup.parser.XmlTreeBuilder
import org.jsoup.select.Elements

object SelectorEngine {

    /** 取共用的 JianSystemFunctionObject，尚未创建时先创建并保存 */
    private fun sysFun(): JianSystemFunctionObject {
        // Reads JianEval.systemFunction and fills it only when it is null, so later calls reuse
        // the same object.
        var b = JianEval.systemFunction
        if (b == null) {
            b = JianSystemFunctionObject()
            JianEval.systemFunction = b
        }
        return b
    }

    /**
     * 按 .i() 的值取结果子集：“起,止”取区间（止小于 1 时加上总数），
     * 单个数字取该位置，-1 取最后一项。
     */
    @JvmStatic
    fun selectItems(expression: String, source: ArrayList<String>): ArrayList<String> {
        val result = arrayListOf<String>()
        // "##" and the full-width comma are both turned into ",", so .i(1##3) and .i(1，3) mean the
        // same as .i(1,3).
        var t = expression.replace("##", ",")
        t = t.replace("，", ",")

        if (t.contains(",")) {
            val ts = sysFun().取文本左边(t, ",")!!
            val ss = sysFun().取文本右边(t, ",")!!
            // An empty side counts as 0. Non-numeric text makes toInt throw NumberFormatException,
            // which the run loop catches like any other step failure.
            val ie = if (ts.isEmpty()) 0 else ts.toInt()
            var ee = if (ss.isEmpty()) 0 else ss.toInt()
            // The end is exclusive, and a value below 1 counts back from the size. With 5 items,
            // "1,3" keeps indexes 1 and 2, "1,0" gives end 5 (indexes 1 to 4), and "0,-1" gives
            // end 4, which drops the last item.
            if (ee < 1) ee += source.size
            val elements = Elements()
            source.forEachIndexed { i, s ->
                if (i in ie until ee) result.add(s)
            }
            return result
        }
        // Single-index form: -1 selects the last item. For example, with 3 items .i(-1) selects
        // index 2.
        var idx = JianEval.toInt(t)
        if (idx == -1) idx = source.size - 1
        var i = idx
        if (source.size >= idx) i = idx
        // Any other negative index, and any index at or past the size, ends up here. With 3 items,
        // .i(3) throws.
        if (i >= source.size || i < 0) {
            throw Exception("[ .i($t) ] 欲取位置[$i]大于实际内容长度[${source.size}] ")
        }
        result.add(source[i])
        return result
    }

    /**
     * 正则读取。先用占位符处理表达式中的反斜杠与括号，再按正则读取。
     *
     * mz: true 时只取第一组匹配并去掉其中的完整匹配；false 时取每组的完整匹配。
     */
    @JvmStatic
    fun regexCapture(source: String, pattern: String?, mz: Boolean): ArrayList<String>? {
        if (pattern == null) return null
        // Backslashes and parentheses are first replaced with placeholder tokens, and the tokens
        // are then replaced again by escape strings, working from the inside out. The nesting
        // order decides which token each replacement sees, so a change to one replacement affects
        // the others.
        val p = Regex("qosdfweix8").replace(Regex("uu89xsdlow").replace(Regex("oo00pxsfwe").replace(Regex("\\)").replace(Regex("\\(").replace(Regex("\\\\").replace(pattern, "qosdfweix8"), "uu89xsdlow"), "oo00pxsfwe")
                        .replace("qosdfweix8" + Regex("uu89xsdlow"), "uu89xsdlow")
                        .replace("qosdfweix8" + Regex("oo00pxsfwe"), "oo00pxsfwe"),
                    "\\)"),
                "\\("),
            "\\\\")

        val result = arrayListOf<String>()
        val m = sysFun().正则读取(source, p)
        // No match gives null instead of an empty list. In applyStep a null outcome leads the run
        // loop to store [""].
        if (m.size == 0) return null
        // With mz only the first match is used, and its element 0 is dropped. For pattern
        // a(\d)(\d) on "a12 a34", the result is ["1","2"].
        if (mz) {
            result.addAll(m[0])
            if (result.size > 0) result.removeAt(0)
        } else {
            // Without mz, element 0 of every match is kept, so a(\d) on "a1 a2" gives ["a1","a2"].
            for (item in m) {
                if (item.size >= 1) result.add(item[0])
            }
        }
        return result
    }

    /**
     * 主入口：解析表达式对 source 取值。
     */
    @JvmStatic
    fun evaluate(api: JianLeiApi, source: String, expression: String): ArrayList<String>? {
        // .all() and .q() return the source unchanged only when they are the whole expression.
        // Inside a chain neither is a known step, and both fail with 未知的函数.
        if (expression == ".all()") return arrayListOf(source)
        if (expression == ".q()") return arrayListOf(source)
        // Text that does not start with '.' is accepted only as "js=" code or as the empty
        // expression. Anything else is a syntax error.
        if (!expression.startsWith(".")) {
            val out = arrayListOf<String>()
            if (expression.startsWith("js=")) {
                val code = expression.substring(3)
                // The script result is turned into text. A null result gives an empty list, and a
                // result of any type not listed below gives a single empty string.
                val r = api.pJianSystemFun("evalJS", code)
                if (r != null) {
                    var vs = ""
                    when (r) {
                        is String -> vs = r
                        is Number -> vs = r.toString()
                        is E3Node -> vs = r.value
                        is JsNode -> vs = r.value
                        is E2Node -> vs = r.value
                        is Node -> vs = r.toString()
                    }
                    out.add(vs)
                }
            } else {
                if (expression.isEmpty()) return arrayListOf(source)
                else throw E2ParserException("E2语法有误 $expression")
            }
            return out
        }
        // Every failure from the chain is printed and wrapped again with the expression appended.
        // This includes the E2ParserException that run itself throws, so messages can nest.
        return try {
            Evaluator(api, source, expression).run()
        } catch (e: Exception) {
            e.printStackTrace()
            throw E2ParserException("E2解析出错 ${e} : " + expression)
        }
    }

    /** 取单值 (结果为空返回空串) */
    @JvmStatic
    fun evaluateFirst(api: JianLeiApi, source: String, expression: String): String {
        val r = evaluate(api, source, expression)
        // Only the first value is returned. Null, empty and multi-value results all become one
        // string.
        return if (r == null || r.size <= 0) "" else r[0]
    }

    /** 内部求值器 */
    class Evaluator(
        val api: JianLeiApi,
        val source: String,
        val expression: String
    ) {
        /**
         * Set by .or() once a non-empty value exists. It is checked after the next token has been
         * read, so that token is skipped and the loop ends.
         */
        var stopped = false
        /** 1 = 由 .ix()/.xu() 把结果累加到 result，2 = 由 .c()/.tx() 拼接结果 */
        var mode = 0
        /**
         * result holds the finished output across steps. current is the working list, which starts
         * as [source] and is restarted as [source] by the ix, c and or steps.
         */
        val result = arrayListOf<String>()
        val current = arrayListOf<String>()

        /**
         * Both lists are reset on every call, so the first step always sees the whole source as a
         * single value.
         */
        fun run(): ArrayList<String>? {
            if (expression.isEmpty()) return null
            stopped = false
            result.clear()
            current.clear()
            current.add(source)

            val tk = Tokenizer().also { it.remaining = expression.trim() }
            // 已读到的步骤数，首步为取源码时不拼接当前值
            var guard = 0
            while (true) {
                val item = tk.next() ?: break
                guard++
                if (stopped) break
                try {
                    when (item.a) {
                        "i" -> {
                            // Replaces the working list with the selected items. An index that
                            // cannot be selected throws, and the catch below handles it.
                            val r = selectItems(item.v, current)
                            current.clear()
                            current.addAll(r)
                        }
                        "ij" -> {
                            // Appends the literal argument as one more working value. Nothing is
                            // transformed.
                            current.add(item.v)
                        }
                        "il" -> {
                            val list = arrayListOf<String>()
                            for (s in current) {
                                // il keeps the values the regex matches in full (matches, not a
                                // partial find), and is keeps the rest. The regex is compiled
                                // again for every value.
                                if (Regex(item.v).matches(s)) list.add(s)
                            }
                            current.clear()
                            current.addAll(list)
                        }
                        "is" -> {
                            val list = arrayListOf<String>()
                            for (s in current) {
                                if (!Regex(item.v).matches(s)) list.add(s)
                            }
                            current.clear()
                            current.addAll(list)
                        }
                        "it", "st" -> {
                            var ts = ""
                            // Joins every working value with the argument after each one.
                            // ["a","b"] with "," becomes "a,b,", and an empty list becomes [""].
                            for (item2 in current) ts += item2 + item.v
                            current.clear()
                            current.add(ts)
                        }
                        "ix", "xu" -> {
                            // List mode: the working values move into result and work restarts
                            // from the source. Each segment between ix steps adds its own items,
                            // and the last segment is added at the end of run.
                            mode = 1
                            result.addAll(current)
                            current.clear()
                            current.add(source)
                        }
                        "jz", "jz2", "get0", "get1" -> {
                            // On the first step the argument is the address to fetch. On later
                            // steps, a non-empty argument first adds current[0] to the end of the
                            // last result entry, while an empty argument uses current[0] itself as
                            // the address. If current is empty, reading current[0] throws and the
                            // catch below handles it.
                            if (guard == 1) {
                                current.clear()
                            } else if (item.v != "") {
                                if (result.size >= 1) {
                                    val ti = result.size - 1
                                    result[ti] = "" + result[ti] + current[0]
                                } else {
                                    result.add(current[0])
                                }
                            } else {
                                item.v = current[0]
                            }
                            current.clear()
                            // jz and get1 go through 读源码, and jz2 and get0 go through 读源码_JSOUP. A
                            // reply that is not a String aborts the step with an error.
                            if (item.a != "jz2" && item.a != "get0") {
                                val jz = api.pJianSystemFun("读源码", item.v)
                                if (jz !is String) throw E2ParserException("无法取源码：" + item.v, 0)
                                current.add(jz)
                            } else {
                                val jz = api.pJianSystemFun("读源码_JSOUP", item.v)
                                if (jz !is String) throw E2ParserException("无法取源码：" + item.v, 0)
                                current.add(jz)
                            }
                        }
                        "or" -> {
                            // A non-empty first value ends the chain with what has been found so
                            // far. Otherwise the next alternative starts again from the source.
                            // For example, in .css(p).or().css(div) the second css runs only if
                            // the first one found nothing.
                            if (current.size >= 1 && current[0] != "") {
                                stopped = true
                            } else {
                                stopped = false
                                current.clear()
                                current.add(source)
                            }
                        }
                        "vx", "var" -> {
                            // The pending value is added to the last result entry unless it is
                            // empty or is still the untouched source. After that, the variable's
                            // value becomes the new working value, and null or unknown types
                            // become "".
                            if (current.size != 0 && current[0].isNotEmpty() && current[0] != source) {
                                if (result.size >= 1) {
                                    val ti = result.size - 1
                                    result[ti] = "" + result[ti] + current[0]
                                } else {
                                    result.add(current[0])
                                }
                            }
                            current.clear()
                            val obj = api.getVar(item.v)
                            val v = when (obj) {
                                is String -> obj
                                is Number -> obj.toString()
                                is E3Node -> obj.value
                                is JsNode -> obj.value
                                is E2Node -> obj.value
                                is Node -> obj.toString()
                                null -> ""
                                else -> ""
                            }
                            current.add(v)
                        }
                        "c", "tx" -> {
                            mode = 2
                            // Concatenation mode: the pending value and then the literal argument
                            // are added to the end of the last result entry, and work restarts
                            // from the source. For source <a href='/x'>, .a(href).c(-).a(href)
                            // gives "/x-/x".
                            if (current.size != 0 && current[0].isNotEmpty() && current[0] != source) {
                                if (result.size >= 1) {
                                    val ti = result.size - 1
                                    result[ti] = "" + result[ti] + current[0]
                                } else {
                                    result.add(current[0])
                                }
                            }
                            if (item.v != "") {
                                if (result.size >= 1) {
                                    val ti = result.size - 1
                                    result[ti] = result[ti] + item.v
                                } else {
                                    result.add(item.v)
                                }
                            }
                            current.clear()
                            current.add(source)
                        }
                        else -> {
                            // Any other name goes to applyStep. A null or empty outcome leaves
                            // [""], so later steps still have a first value to read.
                            val step = applyStep(item)
                            current.clear()
                            if (step != null) current.addAll(step)
                            if (current.size == 0) current.add("")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failure is tolerated only when ".or()" appears somewhere in the unread
                    // text. The value becomes "", which makes that .or() move on to its next
                    // alternative.
                    if (tk.remaining.contains(".or()")) {
                        current.clear()
                        current.add("")
                    } else {
                        throw E2ParserException("" + e.toString())
                    }
                }
            }

            // In list mode the remaining working values are appended. Otherwise, with nothing
            // accumulated the working list is returned as it is; with accumulated output, only
            // current[0] is joined to the last entry.
            if (mode == 1) {
                result.addAll(current)
            } else {
                if (result.size == 0) return current
                if (current.size > 0) {
                    val ti = result.size - 1
                    result[ti] = "" + result[ti] + current[0]
                }
            }
            return result
        }

        /** 应用单个函数步骤，可能产出多个值 */
        fun applyStep(item: OItem): List<String>? {
            // Most steps read only the first working value. An empty working list makes every step
            // here return null.
            val value = if (current.size >= 1) current[0] else return null

            return when (item.a) {
                "a", "src", "href" -> {
                    // Reads an attribute of the first element in the parsed body. a uses its
                    // argument as the attribute name, while src and href use their own name. A
                    // missing element or an empty attribute gives null.
                    val el = Jsoup.parse(value).body()
                    if (el.children().size == 0) null
                    else {
                        val k = if (item.a == "a") item.v else item.a
                        val attr = el.child(0).attr(k)
                        if (attr.isNotEmpty()) arrayListOf(attr) else null
                    }
                }
                "z", "zz" -> regexCapture(value, item.v, false)
                "z2", "zz2" -> regexCapture(value, item.v, true)
                "dx" -> {
                    val list = arrayListOf<String>()
                    // Reverses the whole working list by inserting each value at the front.
                    for (s in current) list.add(0, s)
                    list
                }
                "fg" -> {
                    // Splits on newlines when there is no argument, and otherwise uses the
                    // argument as a regex.
                    if (item.v == "") value.split("\n") else Regex(item.v).split(value)
                }
                "xml" -> {
                    val v = item.v
                    try {
                        val elements = arrayListOf<String>()
                        if (v.isEmpty()) {
                            elements.add(value)
                        } else {
                            // Parses with Jsoup's XML tree builder instead of the HTML parser and
                            // returns the outerHtml of each match. A selector error is printed and
                            // gives null.
                            val doc = Jsoup.parse(value, "", Parser(XmlTreeBuilder()))
                            for (e in doc.select(v)) elements.add(e.outerHtml())
                        }
                        elements
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                "css", "get" -> {
                    val v = item.v
                    try {
                        val elements = arrayListOf<String>()
                        if (!v.isNullOrEmpty()) {
                            // Parses the value as HTML and returns the HTML of each matched
                            // element. An empty selector passes the value through unchanged.
                            for (e in Jsoup.parse(value).select(v)) elements.add(e.toString())
                        } else {
                            elements.add(value)
                        }
                        elements
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                "byt", "bytt" -> {
                    val elements = arrayListOf<String>()
                    val body = Jsoup.parse(value).body()
                    // Keeps the body elements whose own text matches the argument, which is used
                    // as a regex.
                    for (e in body.getElementsMatchingOwnText(item.v)) elements.add(e.toString())
                    elements
                }
                "json" -> {
                    var vt = value.trim()
                    val key = item.v
                    val result = arrayListOf<String>()
                    // Input longer than 10 characters that starts with '<' is first passed through
                    // 取网页文本, falling back to the raw value when that returns null.
                    if (vt.length > 10) {
                        if (vt.substring(0, 1) == "<") {
                            vt = sysFun().取网页文本(vt) ?: value
                        }
                    }
                    var childArray: JSONArray? = null
                    // An empty key parses the value as an array and returns its items. An object
                    // with a key returns that key's array items, or its single string wrapped as
                    // one item. A JSON null or missing key gives null; for example,
                    // {"a":["x","y"]} with key a gives ["x","y"].
                    if (key.isEmpty()) {
                        try {
                            childArray = JSONArray(vt)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return null
                        }
                    } else if (!vt.startsWith("[")) {
                        val parent = try { JSONObject(vt) } catch (e: Exception) { return null }
                        if (parent.isNull(key)) return null
                        childArray = null
                        try {
                            childArray = parent.getJSONArray(key)
                        } catch (e: Exception) {}
                        if (childArray == null) {
                            try {
                                childArray = JSONArray()
                                childArray.put(parent.getString(key))
                            } catch (e: Exception) { return null }
                        }
                    } else {
                        try {
                            val array = JSONArray(vt)
                            // When the value is an array, the key is an index: [10,20,30] with key
                            // 1 gives ["20"], and an index past the end gives null.
                            val index = JianEval.toInt(key)
                            if (array.length() <= index) return null
                            childArray = JSONArray()
                            childArray.put(array.get(index))
                        } catch (e: Exception) { e.printStackTrace(); return null }
                    }
                    try {
                        for (i in 0 until childArray!!.length()) result.add(childArray.get(i).toString())
                    } catch (e: Exception) { e.printStackTrace() }
                    result
                }
                "d", "e", "n", "t", "ct", "dn", "en", "th", "tj", "tv", "ty", "tz", "vj", "md5", "th2",
                "tsk", "ty2", "tz2", "tzc", "dn64", "en64", "html", "time", "tzc2", "invar" -> {
                    // Single-value transforms: each gives one string, which is trimmed at the end.
                    // A blank outcome becomes null, and run then stores [""].
                    val out = when (item.a) {
                        "n" -> ""
                        "t" -> sysFun().取网页文本(value)
                        "ct", "tj" -> value + item.v
                        "dn" -> {
                            var hi = item.v
                            // With a comma, the argument is a six-part spec: algorithm, key, iv,
                            // charset, format and a last field. Only 3des, des or aes with exactly
                            // six parts reaches a decrypt function, and anything else gives "".
                            // The hex format passes the text; other formats pass the text's bytes
                            // in the given charset (utf-8 when empty) to the _BASE64 variant.
                            if (hi.contains(",")) {
                                hi = sysFun().取文本左边(hi, ",") ?: hi
                                val ra = item.v.split(",")
                                val fn = when (hi) {
                                    "3des" -> "3DES解密"
                                    "des" -> "DES解密"
                                    "aes" -> "AES解密"
                                    else -> null
                                }
                                if (fn != null && ra.size == 6) {
                                    val key = ra[1]; val iv = ra[2]; val cs = ra[3]
                                    val fm = ra[4]; val ky = ra[5]
                                    if (fm.equals("hex", ignoreCase = true)) {
                                        api.pJianSystemFun(fn, value, fm, iv, key, ky).toString()
                                    } else {
                                        val bytes = value.toByteArray(Charset.forName(if (cs.isNotEmpty()) cs else "utf-8"))
                                        api.pJianSystemFun(fn + "_BASE64", bytes, fm, iv, key, ky).toString()
                                    }
                                } else ""
                            } else {
                                // Without a comma, the argument picks md5, base64 or 64, or else
                                // it is passed as the second argument to URL解码. A null BASE64
                                // reply throws.
                                when (item.v) {
                                    "md5" -> sysFun().md5(value)
                                    "base64", "64" -> {
                                        val v = api.pJianSystemFun("BASE64解密", value)
                                            ?: throw ParserException("读取失败 ${item.v}($value)", 0)
                                        JianEval.toStr(v)
                                    }
                                    else -> sysFun().URL解码(value, item.v)
                                }
                            }
                        }
                        "en" -> {
                            var hi = item.v
                            // Uses the same six-part spec as dn. The hex branch also passes the
                            // charset as its first argument, and a blank charset is replaced with
                            // utf-8 before either branch runs.
                            if (hi.contains(",")) {
                                hi = sysFun().取文本左边(hi, ",") ?: hi
                                val ra = item.v.split(",")
                                val fn = when (hi) {
                                    "3des" -> "3DES加密"
                                    "des" -> "DES加密"
                                    "aes" -> "AES加密"
                                    else -> null
                                }
                                if (fn != null && ra.size == 6) {
                                    val key = ra[1]; val iv = ra[2]; var cs = ra[3]
                                    val fm = ra[4]; val ky = ra[5]
                                    if (cs.isEmpty()) cs = "utf-8"
                                    if (fm.equals("hex", ignoreCase = true)) {
                                        api.pJianSystemFun(fn, cs, value, fm, iv, key, ky).toString()
                                    } else {
                                        val bytes = value.toByteArray(Charset.forName(cs))
                                        api.pJianSystemFun(fn + "_BASE64", bytes, fm, iv, key, ky).toString()
                                    }
                                } else sysFun().URL解码(value, item.v)
                            } else {
                                when (item.v) {
                                    "md5" -> sysFun().md5(value)
                                    "base64", "64" -> {
                                        val v = api.pJianSystemFun("BASE64加密", value)
                                            ?: throw ParserException("读取失败 ${item.v}($value)", 0)
                                        JianEval.toStr(v)
                                    }
                                    else -> URLEncoder.encode(value, if (item.v.isNotEmpty()) item.v else "utf-8")
                                }
                            }
                        }
                        "th", "th2" -> {
                            // The argument has the form "from##to". Without ##, every literal
                            // occurrence of the whole argument is removed. th treats from as a
                            // regex and th2 as plain text: .th(\d+##N) on "a12b3" gives "aNbN".
                            val i = sysFun().寻找文本2(item.v, "##", 0)
                            if (i == -1) {
                                value.replace(item.v, "")
                            } else {
                                val from = item.v.substring(0, i)
                                val to = item.v.substring(i + 2)
                                if (item.a == "th") Regex(from).replace(value, to) else value.replace(from, to)
                            }
                        }
                        "ty" -> sysFun().取文本右边(value, item.v) ?: ""
                        "tz" -> sysFun().取文本左边(value, item.v) ?: ""
                        "ty2" -> sysFun().取文本右边2(value, item.v) ?: ""
                        "tz2" -> sysFun().取文本左边2(value, item.v) ?: ""
                        "vj", "invar" -> d.a(api.getVar(item.v), "con")
                        "md5" -> sysFun().取MD5值(value)
                        "tsk" -> value.trim()
                        "tzc" -> {
                            val c = JianEval.toInt(item.v)
                            // tzc keeps the first c characters and tzc2 the last c. A c of 0, or a
                            // value no longer than c, returns the value unchanged; "abcdef" with 2
                            // gives "ab" and "ef".
                            if (c == 0 || value.length <= c) value else value.substring(0, c)
                        }
                        "tzc2" -> {
                            val c = JianEval.toInt(item.v)
                            if (c == 0 || value.length <= c) value else value.substring(value.length - c)
                        }
                        "dn64" -> {
                            val v = api.pJianSystemFun("BASE64解密", value)
                                ?: throw ParserException("读取失败 ${item.v}($value)", 0)
                            JianEval.toStr(v)
                        }
                        "en64" -> {
                            val v = api.pJianSystemFun("BASE64加密", value)
                                ?: throw ParserException("读取失败 ${item.v}($value)", 0)
                            JianEval.toStr(v)
                        }
                        "html" -> value
                        "time" -> when {
                            // An empty argument or "13" gives the current time in milliseconds,
                            // and "10" gives it in seconds. Any other argument is a format.
                            item.v.isEmpty() -> System.currentTimeMillis().toString()
                            item.v.length == 2 && item.v == "13" -> System.currentTimeMillis().toString()
                            item.v.length == 2 && item.v == "10" -> (System.currentTimeMillis() / 1000).toString()
                            else -> {
                                // A 10- or 13-character value is read as a timestamp in seconds or
                                // milliseconds. For example, "1700000000" becomes 1700000000000
                                // before formatting. Any other length formats the current time
                                // instead.
                                if (value.length == 10 || value.length == 13) {
                                    var tm = value.toLong()
                                    if (value.length == 10) tm *= 1000
                                    sysFun().时间戳到文本(tm, item.v)
                                } else {
                                    sysFun().时间戳到文本(System.currentTimeMillis(), item.v)
                                }
                            }
                        }
                        else -> ""
                    }
                    val trimmed = out.trim()
                    if (trimmed.isEmpty()) null else arrayListOf(trimmed)
                }
                else -> throw Exception("未知的函数" + item.a)
            }
        }

        /** 简单分词器：按 .名(值) 逐个读出函数项，值可用 @@...@@ 包裹 */
        class Tokenizer {
            /**
             * The expression text that has not been read yet. It must be set before next() is
             * called, and run also searches it for .or() when a step fails.
             */
            lateinit var remaining: String

            /**
             * Reads one step. The name runs from the leading '.' to the first '('. The value ends
             * at the position that 寻找文本2 reports for ")", and the text is then consumed past it.
             */
            fun next(): OItem? {
                if (remaining.isEmpty()) return null

                val r = OItem()

                // Nothing between steps is skipped, so any character after a ')' other than '.'
                // throws here.
                if (!remaining.substring(0, 1).equals(".")) {
                    throw Exception("未发现函数起始符 [ . ] ： " + remaining + "\n")
                }
                val idx = remaining.indexOf("(", 0)
                if (idx == -1) throw Exception("代码无法识别 [ " + remaining + " ] ")
                r.a = remaining.substring(1, idx)
                remaining = remaining.substring(idx + 1)

                // 特殊语法 ".名(@@文本@@)"
                if (remaining.length > 5 && remaining.substring(0, 2) == "@@") {
                    // A value of the form @@...@@) may contain ')', as in .th(@@a)b##c@@) whose
                    // value is "a)b##c". If no "@@)" follows, parsing falls back to the plain
                    // form.
                    val end = sysFun().寻找文本2(remaining, "@@)", 2)
                    if (end != -1) {
                        r.v = remaining.substring(2, end)
                        remaining = remaining.substring(end + 3)
                        return r
                    }
                }

                val end = sysFun().寻找文本2(remaining, ")", 0)
                if (end == -1) throw Exception("找不到结束符 [ ) ] " + remaining)
                r.v = remaining.substring(0, end)
                remaining = remaining.substring(end + 1)
                return r
            }
        }
    }

}
