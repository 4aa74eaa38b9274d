/*
 * Builds a script-defined module view from its node's sections in a fixed order. onInit registers
 * 界面, replaces it with the 属性 object if one exists, and builds the layout from 界面. It then runs
 * the 功能 definitions, executes 界面操作, applies the resulting 界面 value as attributes, runs 事件 and
 * attaches queued listeners on the UI thread. load runs the 数据 section off the main thread and
 * reports through LoadCallback unless ev.iskill is set. runTask and runEvent execute single nodes,
 * optionally in a scope carrying item values and touch coordinates.
 */
package cn.obsavan.extend.studio.mk

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.jian.JianNodeEvaluator
import app.renroto.JianEval
import cn.obsavan.apps.App
import cn.obsavan.extend.item.NetItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.StrNode
import cn.nr19.jian_view.JianView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers

/**
 * A module view of a light-site page: [mkv] holds its node and the script class it runs in.
 * "数据" is loaded by [load], "界面操作" by [startParser3View].
 */
interface MKV : JianView {

    val mkv: VarResolver

    interface LoadCallback {
        fun onLoaded(data: EON, response: Headers?, source: NetItem?)
    }

    /**
     * Work runs on the IO dispatcher, and each step that touches views switches to Main.
     */
    suspend fun onInit(superIsScroll : Boolean){
        withContext(Dispatchers.IO) {
            // The view itself is registered first, so later scripts can refer to 界面 even when no
            // 属性 object exists.
            mkv.runner.createVar("界面",this@MKV)
            mkv.node.getEONObj("属性")?.let {
                mkv.runner.createVar("界面",EON(it))
            }
            val n = mkv.node.get("界面")
            if(n!=null){
                withContext(Dispatchers.Main) {
                    initViewNode(n)
                }
            }

            // Each 功能 entry is turned into code under the 功能 keyword and run in the shared runner
            // before 界面操作 executes. Non-EON entries are skipped.
            mkv.node.getArrayObj("功能")?.datas?.forEach {
                if(it is EONNode){
                    JianEval.runCode(FunctionSpec.FunctionSpecParser.fromNode(it, false).toCode("功能"), mkv.runner,mkv.runner.parserListener)
                }
            }
            mkv.node.getArrayObj("界面操作")?.let {
                startParser3View(mkv.runner, it)
            }
            withContext(Dispatchers.Main) {
                // Attributes are applied only when 界面 still holds an EON. If the parsed layout
                // replaced it and nothing set it back, null is passed and no attributes are set.
                val tag = mkv.runner.getVar("界面")
                onInitView(if(tag is EON) tag else null,superIsScroll)
            }


            mkv.node.getArrayObj("事件")?.datas?.forEach {
                if(it is EONNode){
                    JianEval.runCode(FunctionSpec.FunctionSpecParser.fromNode(it, false).toCode("事件"), mkv.runner,mkv.runner.parserListener)
                }
            }

            // Listeners that scripts registered during the steps above are attached on the UI
            // thread. The map is then cleared, so another pass over it does not add them again.
            for ((key,value) in mkv.runner.listener) {
                App.runOnUi {
                    addListener(key, value, mkv.runner)
                }
            }
            mkv.runner.listener.clear()
        }
    }


    private suspend fun CoroutineScope.initViewNode(n : Node){
        // A StrNode gives its value and a LayoutNode its code. Any other node gives an empty
        // string, which leads to the "未定义界面" error view.
        val text = when(n){
            is StrNode ->{ n.value}
            is LayoutNode -> {n.code}
            else -> ""
        }
        if(text.isEmpty()){
            val v = (View.inflate(v().context, R.layout.f_error, null) as TextView).also {
                it.text = "未定义界面"
            }
            onAddView(v)
            return
        }
        try {
            // The parsed result replaces 界面 in the runner, but it is added to this view only if it
            // is a JianView.
            val view = JianEval.parseLayout(text, mkv.runner, null, false)!!
            mkv.runner.createVar("界面",view)

            if(view is JianView){
                withContext(Dispatchers.Main) {
                    onAddView(view.v())
                    view.刷新视图(true)
                }
            }
        }catch (e : Exception){
            App.toast("失败")
            e.printStackTrace()
            // On failure a toast is shown and an error view displays the exception text, so the
            // module is not left empty.
            withContext(Dispatchers.Main){
                val errMsg = "解析界面失败\n\n$e"
                val v = (View.inflate(v().context, R.layout.f_error, null) as TextView).also {
                    it.text = errMsg
                }
                onAddView(v)
            }
        }
    }

    /** The 界面 object after 界面操作 ran, or null; applied on the main thread. */
    suspend fun onInitView(eon: EON?, init: Boolean) {
        withContext(Dispatchers.Main) {
            onInitView(eon)
        }
    }

    /** Each entry of [eon] is kept in ev.attrs and set as a view attribute. */
    fun onInitView(eon: EON?) {
        eon ?: return
        for ((key, value) in eon) {
            if (value == null) continue
            ev.attrs.put(key, value)
            setPar(key, value)
        }
    }

    fun onAddView(v: View) {
        (this as ViewGroup).addView(v)
    }

    /**
     * When msg is null, the view uses the 加载失败 string resource.
     */
    fun getLoadErrorView(msg: String? = null): View {
        return (View.inflate(v().context, R.layout.f_error, null) as TextView).also {
            it.text = msg ?: App.getString2(R.string.加载失败)
        }
    }

    /** Parsing stops once the view was killed. */
    fun eonPaserStopListener(): () -> Boolean = { ev.iskill }

    fun getRecord(): EON? = null

    fun ininRecord(eon: EON?) {}

    /** Variables in [value] are read from the script class (url/name fall back to 地址/标题). */
    fun upValue(value: String?): String? {
        if (value.isNullOrEmpty()) return value
        return mkv.resolveVar(value) ?: value
    }

    /** Loads the module's 数据: its nodes run in the module's script class. */
    fun load(callback: LoadCallback) {
        startParser(mkv.runner, mkv.node.getArrayObj("数据") ?: ARRNode(), callback)
    }

    /** Runs [an] in [runner] on a background thread. */
    fun startParser(runner: JianLeiApi, an: ARRNode, callback: LoadCallback) {
        App.runOnNormalThread {
            startParser2(runner, an, callback)
        }
    }

    /**
     * With no 数据 nodes, the callback gets the runner's current variables and no network item.
     * Otherwise it gets the evaluator's result and netItem. After an exception only parserListener
     * is told, and the callback never fires.
     */
    fun startParser2(api: JianLeiApi, node: ARRNode, callback: LoadCallback) {
        if (node.datas.size == 0) {
            App.runOnUi {
                if (!ev.iskill) callback.onLoaded(EON(api.vars()), null, null)
            }
            return
        }
        try {
            val jian = JianNodeEvaluator(api, this, node, eonPaserStopListener())
            val eon = jian.execute()
            App.runOnUi {
                if (!ev.iskill) callback.onLoaded(eon, null, jian.netItem)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            api.parserListener?.onError(e.message ?: e.toString())
        }
    }

    /** Runs 界面操作 in [runner] itself and returns the variables it holds afterwards. */
    suspend fun startParser3View(runner: JianLeiApi, an: ARRNode): EON? {
        // The evaluator's result is returned as is. Any exception is reported to parserListener
        // and yields null.
        return withContext(Dispatchers.IO) {
            try {
                JianNodeEvaluator(runner, this@MKV, an, eonPaserStopListener()).execute()
            } catch (e: Exception) {
                e.printStackTrace()
                runner.parserListener?.onError(e.message ?: e.toString())
                null
            }
        }
    }

    /** Each EON of [arr] becomes a data item of type [type]; [reverse] adds them last first. */
    fun toDataList(output: ArrayList<QmDataItem>, reverse: Boolean, arr: ARR, type: Int = 0) {
        // For example, arr [a, 5, b] with reverse set adds b then a. The 5 is skipped because it
        // is not an EON.
        val items = if (reverse) arr.reversed() else arr
        for (o in items) {
            if (o is EON) {
                output.add(QmDataItem(o).also { it.type = type })
            }
        }
    }

    /**
     * Dispatch depends on the node type: an E3Node runs its value as code, a J2Node runs as a
     * block, and anything else is evaluated directly.
     */
    fun runTask(node: Node, api: JianLeiApi = mkv.runner): Any? {
        return when (node) {
            is E3Node -> JianEval.runCode(node.value, api, api.parserListener)
            is J2Node -> JianEval.runBlock(node, api)
            else -> JianEval.evalNode(node, api)
        }
    }

    /** Runs [node] with the item's values as variables and x/y as the touch point. */
    fun runTask(node: Node, item: LinkedHashMap<String, String>?, x: Float, y: Float) {
        // The scope is built on mkv.runner with the touch point. Each item entry is then created
        // in it as a string variable named by its key.
        val api = JianLei2(mkv.runner, x, y)
        item?.forEach { (k, v) -> api.createVar(k, v) }
        runTask(node, api)
    }

    fun runEvent(node: Node?, x: Float, y: Float, item: LinkedHashMap<String, String>) {
        node ?: return
        // The node runs off the UI thread. Any exception goes to runner.error with the 运行事件 label
        // instead of propagating.
        App.runOnNormalThread {
            try {
                runTask(node, item, x, y)
            } catch (e: Exception) {
                mkv.runner.error(e, "运行事件", node)
            }
        }
    }

    /** A long press runs the event nodes handed in [events]. */
    fun longItem(x: Float, y: Float, item: LinkedHashMap<String, String>, events: EON?) {
        // Only values that are Node run, and each one runs through a separate runEvent call.
        events?.values?.forEach {
            if (it is Node) runEvent(it, x, y, item)
        }
    }
}
