/*
 * Builds a scrollable panel page module from a script node, then creates and loads its child
 * views. In onInit, the 属性 object is stored in the runner as 界面 and the optional 界面操作 script runs
 * off the main thread. On the main thread the panel then picks a horizontal or vertical container,
 * applies padding and adds one child per 视图 entry. By default, children are added during onInit
 * but only initialised and loaded in onLoad, after this module's own data arrives. Every other MKV
 * member is forwarded unchanged to the MKV interface's default implementation.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode

import app.files.CommonUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.LinkedHashMap

@SuppressLint("ViewConstructor")
class QvGunMianban(context: Context,override val mkv: VarResolver) : LinearLayout(context),MKV {
    /**
     * The LinearLayout that receives the child views: either an inner layout wrapped in this
     * panel's own scroll container, or this panel itself. It is assigned only in onInit, so onLoad
     * must not run before onInit.
     */
    lateinit var mRoot: LinearLayout
    /**
     * Vertical panels force this to true, so the children they initialise never add a scroll
     * container of their own.
     */
    var pageIsScroll = false;//当前页面是否已是 scroll 滚动情况

    /**
     * Set only when the panel creates its own HorizontalScrollView or NestedScrollView; it is
     * never assigned when mRoot is this panel or the config is invalid.
     */
    lateinit var scrollView: ViewGroup
    override var ev: JianViewObjectData = JianViewObjectData()
    /**
     * When true (the default), onInit only adds the children, and their onInit and onLoad both run
     * from onLoad's callback. When false, each child is initialised as soon as it is added.
     */
    var isLoadCompleteData2LoadView = true

    /**
     * The parameter says whether an enclosing page already scrolls, and it decides whether a
     * vertical panel needs its own scroll view.
     */
    override suspend fun onInit(pageIsScroll: Boolean){
        this.pageIsScroll = pageIsScroll
        withContext(Dispatchers.IO) {
            val n = mkv.node
            // A missing 属性 object becomes an empty EON, so the 界面 variable always exists before
            // the 界面操作 script, which may change it, runs.
            val 属性 = EON(n.getEONObj("属性") ?: EONNode())
            mkv.runner.createVar("界面", 属性)
            val j = n.getArrayObj("界面操作") ?: return@withContext
            startParser3View(mkv.runner, j)
        }
        withContext(Dispatchers.Main) {
            // The variable is read back from the runner rather than reused from above, so any
            // changes the 界面操作 script made are applied.
            val 界面 = mkv.runner.getVar("界面")
            if (界面 is EON) {
                // A missing 方向 defaults to 垂直, so only the exact text 水平 gives a horizontal
                // layout; any other value, such as 横向, falls to the vertical branch.
                val dir = 界面.getStr("方向") ?: "垂直"
                if (dir == "水平") {
                    scrollView = HorizontalScrollView(context)

                    mRoot = LinearLayout(context)
                    mRoot.orientation = LinearLayout.HORIZONTAL
                    scrollView.addView(mRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                } else {
                    this@QvGunMianban.pageIsScroll = true

                    // This reads the function parameter, which shadows the field set just above. A
                    // parent passing false gives the panel its own NestedScrollView; a parent
                    // passing true makes the children go straight into this panel with no extra
                    // scroll container.
                    if (!pageIsScroll) {
                        scrollView = NestedScrollView(context)


                        mRoot = LinearLayout(context)
                        scrollView.addView(mRoot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        scrollView.isNestedScrollingEnabled = true;
                        addView(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    } else {
                        this@QvGunMianban.mRoot = this@QvGunMianban
                    }


                    mRoot.orientation = LinearLayout.VERTICAL
                }


                // The padding is given in dp and applied to all four sides. For example, 内距 8
                // becomes dpToPx(8) pixels on each edge, while 0, a negative value or a missing
                // key leaves the padding unchanged.
                val n = 界面.getInt("内距")
                if (n != null && n > 0) {
                    withContext(Dispatchers.Main) {
                        val dp = CommonUtils.dpToPx(n)

                        mRoot.setPadding(dp, dp, dp, dp)
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    val es = App.getString(R.string.无效的页面配置)
                    val tv = View.inflate(context, R.layout.f_error, null) as TextView
                    tv.text = es
                    addView(tv)
                }
                mRoot = this@QvGunMianban
                return@withContext
            }

            val ary = mkv.node.getArrayObj("视图")
            if (ary == null) {
                withContext(Dispatchers.Main) {
                    val es = App.getString(R.string.未定义子视图)
                    val tv = View.inflate(context, R.layout.f_error, null) as TextView
                    tv.text = es
                    mRoot.addView(tv)
                }
                return@withContext
            }
            // Only text entries are used. Each one names a view that PageViewFactory builds with
            // this module's runner, and entries of any other node type are ignored.
            ary.datas.forEach {
                if (it is cn.nr19.jian.token.StrNode) {
                    // Entries that contain "#" are skipped and produce no view.
                    if (it.value.contains("#")) return@forEach
                    val ins = PageViewFactory.getViewOrError(context, it.value, mkv.runner)

                    if (ins is View) {
                        withContext(Dispatchers.Main) {
                            mRoot.addView(ins)
                            if (!isLoadCompleteData2LoadView) {
                                if (ins is MKV) {
                                    // Children get the field value, which is true for any vertical
                                    // panel, not the parameter passed to this panel.
                                    ins.onInit(this@QvGunMianban.pageIsScroll)
                                }
                            }
                        }
                    }
                }
            }
        }

        withContext(Dispatchers.Main) {
            invalidate()
            // Runs after all children are attached so the refresh covers the complete view tree.
            刷新视图()
        }
    }

    /**
     * A fixed 55 is reported before loading starts. The load callback then drives each MKV child
     * found directly under mRoot.
     */
    override fun onLoad(progressCallback: ((Int) -> Unit)?) {
        progressCallback?.invoke(55)

        this.load(object : MKV.LoadCallback {
            override fun onLoaded(data: EON, response: okhttp3.Headers?, source: NetItem?) {
                // Only direct children of mRoot are visited. Error text views and other non-MKV
                // views are passed over.
                mRoot.children.forEach {
                    if (it is MKV) {
                        if(isLoadCompleteData2LoadView){
                            // Each child gets its own coroutine, so children initialise and load
                            // concurrently and may finish in any order. Progress reporting here is
                            // left to the child's own onLoad.
                            GlobalScope.launch {
                                it.onInit(pageIsScroll)
                                it.onLoad(progressCallback)
                            }
                        }else{
                            it.onLoad(progressCallback)
                            // 100 is reported once per MKV child, so a panel with three children
                            // reports it three times.
                            progressCallback?.invoke(100)
                        }

                    }
                }
            }
        })
    }

    //运行任务函数
    override fun runTask(node: cn.nr19.jian.token.Node, api: JianLeiApi): Any? {
        return super<MKV>.runTask(node, api)
    }

    /**
     * Fixed type label that the script side sees for this module.
     */
    override val typeName: String
        get() = "滚动面板模块"




    override fun eonPaserStopListener(): () -> Boolean {
        return super<MKV>.eonPaserStopListener()
    }


    override fun getLoadErrorView(key: String?): View {
        return super<MKV>.getLoadErrorView(key)
    }

    override fun addListener(key: String, node: cn.nr19.jian.token.J2Node, api: JianLeiApi) {
        return super<MKV>.addListener(key, node, api)
    }

    override fun getPar(key: String, api: JianLeiApi?): Any {
        return super<MKV>.getPar(key, api)
    }

    override fun getRecord(): EON? {
        return super<MKV>.getRecord()
    }

    override fun ininRecord(eon: EON?) {
        super<MKV>.ininRecord(eon)
    }

    /**
     * Called from onLoad. The callback it receives is where the deferred child initialisation is
     * started.
     */
    override fun load(callback: MKV.LoadCallback) {
        super<MKV>.load(callback)
    }

    override fun longItem(
        x: Float,
        y: Float,
        item: LinkedHashMap<String, String>,
        events: EON?
    ) {
        super<MKV>.longItem(x, y, item, events)
    }

    override fun onAddView(v: View) {
        super<MKV>.onAddView(v)
    }

    override fun onBack(): Boolean {
        return super<MKV>.onBack()
    }

    override suspend fun onInitView(eon: EON?, init_and_model: Boolean) {
        super<MKV>.onInitView(eon, init_and_model)
    }

    override fun onInitView(eon: EON?) {
        super<MKV>.onInitView(eon)
    }

    override fun onKill() {
        super<MKV>.onKill()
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

    override fun pFun(api: JianLeiApi, funKey: String, userData: List<Any>): Any? {
        return super<MKV>.pFun(api, funKey, userData)
    }

    override fun repar() {
        super<MKV>.repar()
    }

    override fun runEvent(
        node: cn.nr19.jian.token.Node?,
        x: Float,
        y: Float,
        item: LinkedHashMap<String, String>
    ) {
        super<MKV>.runEvent(node, x, y, item)
    }

    override fun runTask(
        node: cn.nr19.jian.token.Node,
        item: LinkedHashMap<String, String>?,
        x: Float,
        y: Float
    ) {
        super<MKV>.runTask(node, item, x, y)
    }

    override fun setEditer2Sel(sel: Boolean) {
        super<MKV>.setEditer2Sel(sel)
    }

    override fun setPar(key: String, v: Any): Any? {
        return super<MKV>.setPar(key, v)
    }

    override fun startParser(
        runner: JianLeiApi,
        an: ARRNode,
        callback: MKV.LoadCallback
    ) {
        super<MKV>.startParser(runner, an, callback)
    }

    override fun startParser2(
        runner: JianLeiApi,
        an: ARRNode,
        callback: MKV.LoadCallback
    ) {
        super<MKV>.startParser2(runner, an, callback)
    }

    /**
     * Called from onInit on the IO dispatcher to run the 界面操作 script before the layout is built.
     */
    override suspend fun startParser3View(
        runner: JianLeiApi,
        an: ARRNode
    ): EON? {
        return super<MKV>.startParser3View(runner, an)
    }

    override fun toDataList(
        output: ArrayList<QmDataItem>,
        arrType: Boolean,
        arr: cn.nr19.jian.`object`.ARR,
        objstr: Int
    ) {
        super<MKV>.toDataList(output, arrType, arr, objstr)
    }

    override fun ul(callback: () -> Unit) {
        super<MKV>.ul(callback)
    }

    override fun upValue(pName: String?): String? {
        return super<MKV>.upValue(pName)
    }

    override fun v(): View {
        return super<MKV>.v()
    }

    /**
     * Called at the end of onInit, after the children are attached; it is also exposed to scripts
     * as a function.
     */
    @cn.nr19.jian.`object`.annotation.JianFun
    override fun 刷新视图(): Boolean {
        return super<MKV>.刷新视图()
    }

    @cn.nr19.jian.`object`.annotation.JianFun
    override fun 刷新视图(@cn.nr19.jian.`object`.annotation.JianParName(name = "是否刷新子视图") refreshChildren: Boolean) {
        super<MKV>.刷新视图(refreshChildren)
    }

    override fun 取子视图(group: ViewGroup, name: String): cn.nr19.jian.`object`.JianViewObject? {
        return super<MKV>.取子视图(group, name)
    }

    /**
     * Script-facing lookup of a child view by name; the two-argument overload takes an explicit
     * group to search.
     */
    @cn.nr19.jian.`object`.annotation.JianFun
    override fun 取子视图(name: String): cn.nr19.jian.`object`.JianViewObject? {
        return super<MKV>.取子视图(name)
    }

    @cn.nr19.jian.`object`.annotation.JianFun
    override fun 宽度(@cn.nr19.jian.`object`.annotation.JianParName(name = "宽度") v: Int) {
        super<MKV>.宽度(v)
    }

    @cn.nr19.jian.`object`.annotation.JianVar
    override fun 宽度(): Int {
        return super<MKV>.宽度()
    }

    /**
     * The notes text lists the alignment words a script may pass; the MKV default receives the
     * string unchanged.
     */
    @cn.nr19.jian.`object`.annotation.JianFun(
        notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右"
    )
    override fun 对齐(align: String) {
        super<MKV>.对齐(align)
    }

    @cn.nr19.jian.`object`.annotation.JianVar
    override fun 标识(): String {
        return super<MKV>.标识()
    }

    @cn.nr19.jian.`object`.annotation.JianFun
    override fun 标识(@cn.nr19.jian.`object`.annotation.JianParName(name = "标识") id: String) {
        super<MKV>.标识(id)
    }

    override fun 添加视图(v: cn.nr19.jian.`object`.JianViewObject) {
        super<MKV>.添加视图(v)
    }

    /**
     * Click and long-press events are exposed to scripts through the MKV defaults.
     */
    @cn.nr19.jian.`object`.annotation.JianEvent
    override fun 点击() {
        super<MKV>.点击()
    }

    @cn.nr19.jian.`object`.annotation.JianFun
    override fun 可视(visible: Boolean): Any {
        return super<MKV>.可视(visible)
    }

    @cn.nr19.jian.`object`.annotation.JianFun
    override fun 重力(@cn.nr19.jian.`object`.annotation.JianParName(name = "重力") gravity: String) {
        super<MKV>.重力(
            gravity
        )
    }

    @cn.nr19.jian.`object`.annotation.JianEvent
    override fun 长按() {
        super<MKV>.长按()
    }

    /**
     * Height, like width, has a script-readable getter marked JianVar and a setter marked JianFun,
     * both forwarded to MKV.
     */
    @cn.nr19.jian.`object`.annotation.JianVar
    override fun 高度(): Int {
        return super<MKV>.高度()
    }

    @cn.nr19.jian.`object`.annotation.JianFun
    override fun 高度(@cn.nr19.jian.`object`.annotation.JianParName(name = "高度") v: Int) {
        super<MKV>.高度(v)
    }

}
