/*
 * Runs a parsed block of script nodes against a variable scope. `execute` hands each child of the
 * block, in order, to `evaluate`, which picks the work by node type. An assignment evaluates its
 * value and stores it as a variable. E3 text runs through JianEval, or through the selector engine
 * over "源" when it is only a chain of dot-calls. JS runs in JsFactory, and a FORX runs its body
 * once per item of a list, each time in a new scope with "源" set to that item. When the block
 * ends, the current scope's variables come back as an EON.
 */
package app.jian

import cn.obsavan.apps.App
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.nr19.jian.exception.E2ParserException
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.factory.JsFactory
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianLeiChild
import cn.nr19.jian.`object`.function.JianSystemFunctionObject
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.FORX
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.NULL
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.StrNode
import cn.nr19.jian_view.JianView
import com.blankj.utilcode.util.GsonUtils
import app.renroto.JianEval
import app.renroto.SelectorEngine
import app.files.CommonUtils
import app.files.FileUtils2

/**
 * Holds the scope the block runs in, the view it runs for, the block itself and a cancel check
 * that FORX loops poll before each item.
 */
class JianNodeEvaluator(
    val api: JianLeiApi,
    val view: JianView,
    val node: ARRNode,
    val stopCheck: () -> Boolean
) {

    /**
     * Set by evalToList when the scope's "lei_tag_net_eon" config is an EON; evaluate uses a local
     * of the same name, and nothing in this class reads this field.
     */
    var netItem: NetItem? = null

    init {
        System.currentTimeMillis()
    }

    @Throws(ParserException::class)
    fun evaluate(node: Node, api: JianLeiApi): Any? {
        if (node is EONJNode) {
            val name = node.name
            // A "源" assignment whose text trims to empty yields an empty string and creates no
            // variable.
            if (name == "源" && node.toString().trim().isEmpty()) {
                return ""
            }
            val child = node.value
            if (child != null) {
                var value: Any? = evaluate(child, api)
                // A plain list that is not an ARR keeps only its first element, so ["a","b"]
                // stores "a"; an empty list becomes null and is then stored as "".
                if (value is List<*> && value !is ARR) {
                    value = if (value.size > 0) value[0] else null
                }
                api.createVar(name, if (value != null) value else "")
                return Unit
            }
        } else if (node is E3Node) {
            return evalToList(api, (node as E3Node?)!!.value)
        } else if (node is JsNode) {
            return runJs(api, (node as JsNode?)!!.value)
        } else if (node is E2Node) {
            return querySource(api, (node as E2Node?)!!.value)
        } else if (node is StrNode) {
            if ((node as StrNode?)!!.value.startsWith("#")) {
                // "#取上级源码" reads "源" from this.api, the evaluator's own scope, not from the api
                // argument; any other "#" text falls through and is returned as text.
                when ((node as StrNode?)!!.value) {
                    "#取上级源码" -> return this.api.getVar("源")
                    "#读上级地址_JSOUP", "#UJSOUP", "#读上级地址_WEB", "#UWEB", "#读上级地址", "#UOKHTTP", "#读上级地址_OKHTTP" -> {
                        // The read-address commands only act when the view is an MKV; for any
                        // other view the command text itself is returned.
                        if (view is MKV) {
                            val netItem: NetItem
                            // walk up the parent chain until the running class is found
                            var p: JianLeiApi? = this.api
                            var lei: JianRunLei? = null
                            // Walks through JianLei2 and JianLeiChild parents until a JianRunLei
                            // is found; a null or other scope ends the walk with lei still null.
                            while (true) {
                                if (p is JianRunLei) {
                                    lei = p
                                    break
                                }
                                p = when (p) {
                                    is JianLei2 -> p.parent
                                    is JianLeiChild -> p.parent
                                    else -> break
                                }
                            }
                            // The running class's net settings come first; otherwise a NetItem
                            // config is deep-copied (a blank NetItem if the copy is null) or an
                            // EON config is wrapped, and with neither the call throws.
                            netItem = lei?.extend()?.net ?: when (val conf = this.api.getConf("lei_tag_net_eon")) {
                                is NetItem -> (CommonUtils.deepCopy(conf) ?: NetItem()) as NetItem
                                is EON -> NetItem(conf)
                                else -> throw ParserException("上层并没发现读源码操作 无法继承操作 $this", 0)
                            }
                            // The URL comes from "地址", or from "url" when that is null; node
                            // values give their text and any other type gives "".
                            val url = when (val o = this.api.getVar("地址") ?: this.api.getVar("url")) {
                                is String -> o
                                is Number -> o.toString()
                                is E3Node -> o.value
                                is JsNode -> o.value
                                is E2Node -> o.value
                                is Node -> o.toString()
                                else -> ""
                            }
                            if (url.isEmpty()) {
                                return null
                            }
                            netItem.url = url
                            // Mode becomes 0 for the JSOUP forms, 2 for the WEB forms and 1 for
                            // the OKHTTP forms; the bare "#读上级地址" keeps the mode the settings
                            // already had.
                            when ((node as StrNode?)!!.value) {
                                "#UJSOUP" -> netItem!!.mode = 0
                                "#读上级地址_JSOUP" -> netItem!!.mode = 0
                                "#读上级地址_WEB" -> netItem!!.mode = 2
                                "#UWEB" -> netItem!!.mode = 2
                                "#UOKHTTP" -> netItem!!.mode = 1
                                "#读上级地址_OKHTTP" -> netItem!!.mode = 1
                            }
                            // The settings are turned back into EON text inside a 读源码(...) call
                            // and run through the E3 branch, so the fetch goes through evalToList.
                            val e3 = E3Node("读源码(" + netItem.toEON().toString(true) + ")")
                            return evaluate(e3, api)
                        }
                    }
                }
            }
            return (node as StrNode?)!!.value
        } else if (node is FORX) {
            if (node.left != null && !node.right.datas.isEmpty()) {
                val list = ArrayList<String>()
                if (node.left is StrNode) {
                    list.add((node.left as StrNode).value)
                } else if (node.left is E3Node) {
                    val e3 = node.left as E3Node
                    // A blank E3 source ends the loop early with null, while an E3 that evaluates
                    // to null throws.
                    if (e3.value.trim().isEmpty()) {
                        return null
                    }
                    list.addAll(evalToList(JianLei2(api), e3.value)
                        ?: throw ParserException("解析E3失败 " + e3.value, 0))
                } else if (node.left is E2Node) {
                    list.addAll(querySource(api, (node.left as E2Node).value) ?: return null)
                } else if (node.left is JsNode) {
                    val text = runJs(api, (node.left as JsNode).value)?:return null
                    try{
                        // JS output that parses as a JSON string array adds each element, so
                        // ["x","y"] gives two items; text that fails to parse, such as abc, is
                        // added whole as one item.
                        val array = GsonUtils.fromJson<List<String>>(text, GsonUtils.getListType(String::class.java))
                        list.addAll(array)
                    }catch (e:Exception){
                        list.add(text)
                    }
                }
                val out = ARR()
                for (`val` in list) {
                    // Blank items are skipped, and so is every item reached while stopCheck
                    // returns true, so a stopped loop returns only the results gathered so far.
                    if(`val`.trim().isEmpty()){continue}
                    if (stopCheck.invoke()) {
                        continue
                    }
                    try {
                        // Each item gets a new JianLei2 over api with "源" set to the item, and a
                        // new evaluator runs the body there; its variables are added to out as one
                        // EON.
                        val newApi = JianLei2(api).apply {
                            createVar("源", `val`)
                        }
                        val evaluator = JianNodeEvaluator(newApi, view, node.right, stopCheck)
                        out.add(evaluator.execute())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        api.parserListener?.onMessage(e.message ?: "失败【${node.right}】")
                    }
                }
                return out
            }
        } else {
            return node
        }
        return null
    }


    @Throws(ParserException::class)
    fun evalToList(api: JianLeiApi, string: String): ArrayList<String>? {
        if (string.trim().isEmpty()) {
            return null
        }
        if (string.isNotEmpty()) {
            // The shared system function object is created on first use and then kept on JianEval.
            var systemFunction = JianEval.systemFunction
            if (systemFunction == null) {
                systemFunction = JianSystemFunctionObject()
                JianEval.systemFunction = systemFunction
            }
            // Text made only of chained calls whose names are 1 to 5 characters long, such as
            // .a(x).b(y), skips the interpreter and goes straight to querySource.
            if (systemFunction.正则比较(string, "^(\\.[a-zA-Z_][a-zA-Z0-9_]{0,4}\\(.*?\\))+\$")) {
                return querySource(api, string)
            }
        }
        // The code runs in the given scope but reports to the listener of this evaluator's own
        // api.
        val ty = JianEval.runCode(string, api, this.api.parserListener)
        val array = ArrayList<String>()
        // Each element of an ARR adds its toString, a Boolean, String, Int, Long or Float adds one
        // entry, NULL or a JianView gives an empty list, and any other type throws.
        if (ty is ARR) {
            for (obj in ty) {
                array.add(obj.toString())
            }
        } else if (ty is Boolean || ty is String || ty is Int || ty is Long || ty is Float) {
            array.add(ty.toString())
        } else if (ty !is NULL && ty !is JianView) {
            throw ParserException("未知变量数据 $ty \n $string", 0)
        }
        if (api.getConf("lei_tag_net_eon") is EON) {
            netItem = NetItem(api.getConf("lei_tag_net_eon") as EON)
        }
        return array
    }

    @Throws(ParserException::class)
    fun execute(): EON {
        System.currentTimeMillis()
        val iterator = node.datas.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            evaluate(next, api)
        }

        return EON().apply { putAll(api.curLeiVars()) }
    }

    companion object{
        @JvmStatic
        @Throws(E2ParserException::class)
        fun querySource(
            api: JianLeiApi,
            selector: String
        ): ArrayList<String>? {
            // Turns "源" into text by the same rules as the URL lookup in evaluate; a missing value
            // gives "".
            val sourceValue = api.getVar("源")
            val sourceText = when (sourceValue) {
                is String -> sourceValue
                is Number -> sourceValue.toString()
                is E3Node -> sourceValue.value
                is JsNode -> sourceValue.value
                is E2Node -> sourceValue.value
                is Node -> sourceValue.toString()
                else -> ""
            }
            return SelectorEngine.evaluate(api, sourceText, selector)
        }

        @JvmStatic
        fun runJs(
            api: JianLeiApi,
            code: String
        ): String? {
            // The crypto script asset is read again on each call and passed to JsFactory along
            // with "源" as text.
            val xojs = FileUtils2.readAsset(App.getContext(), "js/cryptojs.js")
            return JsFactory(JianEval.toText(api.getVar("源")), api, JianEval.toText(xojs)).evaluate(code)
        }
    }
}
