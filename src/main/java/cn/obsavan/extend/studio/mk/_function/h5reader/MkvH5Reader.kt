/*
 * Hosts a ReaderView inside a FrameLayout as an MKV component whose type name is "H5阅读框".
 * onInitView creates the reader on the main thread and wires its callbacks: titles go to the
 * resolver's callback, and HTTP fetches go through a system script function. It then starts the
 * reader with the referer, head and body stored under "属性". onLoad later runs the shared MKV load
 * and pushes the loaded 标题 and 正文 into the reader. Nearly every other member forwards to the MKV
 * default.
 */
package cn.obsavan.extend.studio.mk._function.h5reader

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.camera.camera2.impl.v_2

import app.reader.web.ReaderView

import cn.wellalix.page.web.WrappedCallbackFunction
import cn.obsavan.apps.App
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.extend.studio.mk.VarResolver
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Headers

class MkvH5Reader(
    context: Context,
    override val mkv: VarResolver
) : FrameLayout(context), MKV {
    override var ev = JianViewObjectData()
    /**
     * Null until onInitView has run. onLoad uses a safe call, so loading before that sets no
     * content but still reports 100.
     */
    private var reader: ReaderView? = null

    override suspend fun onInitView(eon: EON?, flag: Boolean) {
        // The MKV default runs first, before the reader view exists.
        super<MKV>.onInitView(eon, flag)
        // The reader is built and attached on Dispatchers.Main because Android views may only be
        // created and added to a hierarchy on the main thread.
        withContext(Dispatchers.Main) {
            // 初始化阅读核心
            reader = ReaderView(context, object : ReaderView.ReaderListener {
                override fun onTitle(title: String) {
                    // Each title the reader reports is passed on, and it is dropped when
                    // mkv.callback is null.
                    mkv.callback?.onResult(title)
                }

                // Page index and progress updates from the reader are ignored.
                override fun onPageIndex(index: Int) {
                }

                override fun onProgress(progress: Int) {
                }

                // 交给系统函数“读源码2JSON2”处理，结果统一转为文本
                override fun fetchHttp(data: String): String {
                    val rr = mkv.runner.pJianSystemFun("读源码2JSON2",data)
                    // The script result is flattened to text. Strings pass through and numbers use
                    // toString. The E3Node, JsNode and E2Node branches come before the generic
                    // Node branch, so those yield their value field rather than toString. Any
                    // other result, null included, becomes an empty string.
                    return when(rr){
                        is String -> rr
                        is Number -> rr.toString()
                        is E3Node -> rr.value
                        is JsNode -> rr.value
                        is E2Node -> rr.value
                        is Node -> rr.toString()
                        else-> ""
                    }
                }
            })
            addView(reader)

            // If the node has no "属性" object, the whole block, including the start call below, is
            // skipped.
            mkv.node.getEONObj("属性")?.apply {
                // A missing referer falls back to a fixed default, and a missing head or body
                // becomes empty. These are the same three keys the card editor's input items
                // write.
                val referer = getStr("referer")?:"http://www.google.com"
                val head = getStr("head")?:""
                val body = getStr("body")?:""

                // reader was assigned earlier in this same main-thread block, so the non-null
                // assertion holds here.
                App.withActivity { WrappedCallbackFunction(v_2(referer,head,body,reader!!,3),2).invoke(this) }
            }
        }
    }

    override suspend fun onInit(mainScope: Boolean) {
        super<MKV>.onInit(mainScope)
    }

    /**
     * 不需调用 super
     * */
    override fun onLoad(b: ((Int) -> Unit)?) {
        // Progress is reported as 50 before loading starts and 100 once content is set. A null b
        // skips both reports.
        b?.invoke(50)
        load(object : MKV.LoadCallback {
            // Only 标题 and 正文 are read from the parsed EON. Either one missing becomes an empty
            // string, so the reader receives blank text instead of failing.
            override fun onLoaded(eon: EON, response: Headers?, item: NetItem?) {
                val title = eon.getStr("标题")?:""
                val body = eon.getStr("正文")?:""
                reader?.setTitledContent(title,body)
                b?.invoke(100)
            }
        })
    }


    override fun setPar(name: String, value: Any): Any? {
        // This and the overrides that follow select the MKV interface implementation explicitly
        // through super<MKV> and add no behaviour of their own.
        return super<MKV>.setPar(name, value)
    }

    override fun getPar(name: String, api: JianLeiApi?): Any {
        return super<MKV>.getPar(name, api)
    }

    @JianFun
    override fun 刷新视图(): Boolean {
        return super<MKV>.刷新视图()
    }

    override fun v(): View {
        return super<MKV>.v()
    }

    override fun onKill() = super<MKV>.onKill()

    @JianVar
    override fun 宽度(): Int = super<MKV>.宽度()

    @JianVar
    override fun 高度(): Int = super<MKV>.高度()

    @JianVar
    override fun 标识(): String = super<MKV>.标识()

    override fun repar() {
        super<MKV>.repar()
    }

    override val typeName: String
        get() = "H5阅读框"

    override fun pFun(api: JianLeiApi, name: String, args: List<Any>): Any? {
        return super<MKV>.pFun(api, name, args)
    }

    override fun getRecord(): EON? {
        return super<MKV>.getRecord()
    }

    override fun ininRecord(eon: EON?) {
        super<MKV>.ininRecord(eon)
    }

    override fun addListener(name: String, code: J2Node, api: JianLeiApi) {
        super<MKV>.addListener(name, code, api)
    }

    override fun setEditer2Sel(editer2: Boolean) {
        super<MKV>.setEditer2Sel(editer2)
    }

    override fun onBack(): Boolean {
        return super<MKV>.onBack()
    }

    override fun onPause() {
        super<MKV>.onPause()
    }

    override fun onResume() {
        super<MKV>.onResume()
    }

    override fun onStart() {
        super<MKV>.onStart()
    }

    override fun ul(state: () -> Unit) {
        super<MKV>.ul(state)
    }

    override fun eonPaserStopListener(): () -> Boolean {
        return super<MKV>.eonPaserStopListener()
    }

    override fun upValue(name: String?): String? {
        return super<MKV>.upValue(name)
    }

    override fun runTask(node: Node, map: LinkedHashMap<String, String>?, x: Float, y: Float) {
        super<MKV>.runTask(node, map, x,y)
    }

    override fun onInitView(eon: EON?) {
        super<MKV>.onInitView(eon)
    }

    override fun runTask(node: Node, api: JianLeiApi): Any? {
        return super<MKV>.runTask(node, api)
    }

    override fun onAddView(view: View) {
        super<MKV>.onAddView(view)
    }

    override fun runEvent(obj: Node?, x: Float, y: Float, mapStr: LinkedHashMap<String, String>) {
        super<MKV>.runEvent(obj, x,y,mapStr)
    }

    /**
     * onLoad depends on this forwarding. The callback it passes is the only path by which loaded
     * content reaches the reader.
     */
    override fun load(callback: MKV.LoadCallback) {
        super<MKV>.load(callback)
    }

    override fun toDataList(
        list: ArrayList<QmDataItem>,
        index_use: Boolean,
        defView: ARR,
        defMode: Int
    ) {
        super<MKV>.toDataList(list, index_use, defView, defMode)
    }

    override fun getLoadErrorView(backContenText: String?): View {
        return super<MKV>.getLoadErrorView(backContenText)
    }

    override fun startParser(api: JianLeiApi, itemNode: ARRNode, callback: MKV.LoadCallback) {
        super<MKV>.startParser(api, itemNode, callback)
    }

    override fun startParser2(
        api: JianLeiApi,
        x: ARRNode,
        callback: MKV.LoadCallback
    ) {
        super<MKV>.startParser2(api, x, callback)
    }

    override suspend fun startParser3View(api: JianLeiApi, x: ARRNode): EON? {
        return super<MKV>.startParser3View(api, x)
    }

    override fun longItem(x: Float, y: Float, ruleName: LinkedHashMap<String, String>, itemEon: EON?) {
        super<MKV>.longItem(x, y, ruleName, itemEon)
    }

    override fun 添加视图(view: JianViewObject) {
        super<MKV>.添加视图(view)
    }

    override fun 取子视图(view: ViewGroup, name: String): JianViewObject? {
        return super<MKV>.取子视图(view, name)
    }

}
