package cn.obsavan.extend.studio.mk._list.LieBiao

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.files.CommonUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.IStaggeredGridLayoutManager
import cn.obsavan.toolutils.utils.StringUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.token.E3Node
import com.blankj.utilcode.util.ScreenUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers

/**
 * The list module ("列表"): each page of 表项 from 数据 becomes rows in the style named by 样式.
 * Pages follow PN: in scroll mode they are appended when the list reaches its end, in button mode
 * (分页按钮模式) each page replaces the list.
 */
@SuppressLint("ViewConstructor")
class QvPuTongLieBiao(context: Context, override val mkv: VarResolver) : RecyclerView(context), MKV {

    override var ev = JianViewObjectData()

    override val typeName: String
        get() = "列表模块"

    var downX = 0f
    var downY = 0f

    var isLoading = false
    var dataDaoxu = false
    private var superIsScroll = false
    val dataList = ArrayList<QmDataItem>()
    lateinit var dataAdapter: ListImageAdapter
    private val emptyView: TextView
    var isNext = true

    var 样式 = 0
    var btnMode = false
    private var mNextPageViewCount: TextView? = null
    var pageProgressCallback: ((Int) -> Unit)? = null

    var curPageSize = 0
        set(value) {
            field = value
            mkv.runner.createVar("PN", value)
            mNextPageViewCount?.let { App.runOnUi { it.text = value.toString() } }
        }

    init {
        overScrollMode = View.OVER_SCROLL_NEVER
        val anim = itemAnimator
        if (anim is SimpleItemAnimator) {
            // Every refresh is a full notifyDataSetChanged, which would cross-fade each row.
            anim.supportsChangeAnimations = false
        }
        // Remembers where the finger went down, so menus and events open at the touch point.
        addOnItemTouchListener(object : OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallow: Boolean) {}
        })

        emptyView = TextView(context)
        emptyView.minHeight = CommonUtils.dpToPx(50)
        emptyView.gravity = Gravity.CENTER
        emptyView.textSize = 16f
        emptyView.setTextColor(App.getColor(R.color.text))
        emptyView.text = App.getString2(R.string.加载中)
        emptyView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(80))
    }

    override suspend fun onInit(superIsScroll: Boolean) {
        this.superIsScroll = superIsScroll
        super.onInit(superIsScroll)
        // Inside a scrolling parent only the parent scrolls.
        withContext(Dispatchers.Main) { isNestedScrollingEnabled = !superIsScroll }
    }

    /** The list shows rows only; a 界面 view is not added to it. */
    override fun onAddView(v: View) {}

    override fun onInitView(eon: EON?) {
        if (eon == null) {
            layoutManager = IGridLayoutManager(context, 1)
            dataAdapter = ListImageAdapter(layoutIds[0], dataList)
            dataAdapter.setEmptyView((View.inflate(context, R.layout.f_error, null) as TextView).also {
                it.text = App.getString2(R.string.无效的页面配置)
            })
            adapter = dataAdapter
            return
        }
        // An unknown style name falls back to the first style.
        val layoutStyle = eon.getStr("样式") ?: ""
        样式 = layoutNames.indexOfFirst { it.equals(layoutStyle, ignoreCase = true) }.coerceAtLeast(0)
        dataAdapter = ListImageAdapter(layoutIds[样式], dataList)
        dataAdapter.setEmptyView(emptyView)
        dataAdapter.appId = mkv.runner.extend().id
        dataAdapter.setOnItemClickListener(PuTongLieBiaoAdapterListener(this))
        dataAdapter.setOnItemLongClickListener(ListItemClickListener(this))

        dataAdapter.imageWidth = CommonUtils.dpToPx(eon.getInt("图片宽度") ?: 0)
        dataAdapter.imageHeight = CommonUtils.dpToPx(eon.getInt("图片高度") ?: 0)
        // A radius of 0 or 360 is kept as given; any other value is in dp.
        var radius = eon.getInt("图片圆角") ?: 0
        if (radius != 0 && radius != 360) radius = CommonUtils.dpToPx(radius)
        dataAdapter.cornerRadius = radius

        var columns = eon.getInt("列数") ?: 1
        if (columns > 1) {
            val margin = CommonUtils.dpToPx(5)
            setPadding(margin, 0, margin, 0)
        }
        if (columns < 1) columns = 1
        dataAdapter.maxWidth = ScreenUtils.getAppScreenWidth() / columns
        dataDaoxu = eon.getBoolean("数据倒序") ?: false
        val staggered = eon.getBoolean("瀑布流") ?: false
        dataAdapter.autoHeight = staggered
        if (staggered) {
            val manager = IStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
            manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            layoutManager = manager
            addOnScrollListener(object : OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    manager.invalidateSpanAssignments()
                }
            })
        } else {
            layoutManager = IGridLayoutManager(context, columns)
        }

        eon.getStr("图片协议头")?.let {
            dataAdapter.headers = HashMap<String, Any>(NetRequestUtils.parseHeaders(it))
        }

        // A header that is itself a module lives in a scrolling parent: it is initialised so and
        // loads with this list's progress callback.
        eon.getStr("头部视图")?.let { path ->
            if (path.isNotEmpty()) {
                GlobalScope.launch(Dispatchers.Main) {
                    val header = PageViewFactory.getViewOrError(context, path, mkv.runner)
                    dataAdapter.addHeaderView(header)
                    if (header is MKV) {
                        header.onInit(true)
                        header.onLoad(pageProgressCallback)
                    }
                }
            }
        }

        btnMode = eon.getBoolean("分页按钮模式") ?: false
        if (btnMode) {
            dataAdapter.loadMoreModule.isEnableLoadMore = false
            val footer = View.inflate(context, R.layout.qv_data_list_nextbtn, null)
            mNextPageViewCount = footer.findViewById(R.id.btJump)
            footer.findViewById<View>(R.id.btPrev)?.setOnClickListener(PuTongLieBiaoClickListener(this, 1))
            footer.findViewById<View>(R.id.btNext)?.setOnClickListener {
                if (!loadNext() && !isNext) App.toast(App.getString2(R.string.没有更多数据了))
            }
            mNextPageViewCount?.setOnClickListener(PuTongLieBiaoClickListener(this, 0))
            dataAdapter.addFooterView(footer)
        } else {
            dataAdapter.loadMoreModule.setOnLoadMoreListener { loadNextFromPage() }
        }
        adapter = dataAdapter
    }

    /** Progress: 50 when loading starts, 60 once the request is made, 100 when rows are shown. */
    override fun onLoad(call: ((Int) -> Unit)?) {
        pageProgressCallback = call
        call?.invoke(50)
        reLoad()
    }

    private fun loadData(nxt: String?) {
        pageProgressCallback?.invoke(60)
        isLoading = true
        // An empty address keeps the previous target, so the same address is fetched with the new
        // PN.
        if (!nxt.isNullOrEmpty()) mkv.runner.createVar("MMM目标加载地址", nxt)
        load(object : MKV.LoadCallback {
            override fun onLoaded(data: EON, response: Headers?, source: NetItem?) {
                handleResult(data, source)
            }
        })
    }

    /** In button mode reaching the end only ends the footer; a running request drops the call. */
    private fun loadNextFromPage() {
        if (btnMode) {
            dataAdapter.loadMoreModule.loadMoreEnd(true)
            return
        }
        if (isLoading) return
        if (!loadNext()) dataAdapter.loadMoreModule.loadMoreEnd(curPageSize <= 1)
    }

    /** PN goes up first; a non-blank 下页 from the script is the next address. */
    internal fun loadNext(): Boolean {
        if (!isNext) return false
        curPageSize += 1
        val v = mkv.runner.getVar("下页")
        loadData(if (v is String && v.trim().isNotEmpty()) v else null)
        return true
    }

    /** Pages replace each other here, so the list is cleared before the previous page loads. */
    internal fun loadPrev(): Boolean {
        if (curPageSize <= 1) {
            App.toast("已经是第一页了")
            return false
        }
        dataList.clear()
        re()
        curPageSize -= 1
        val v = mkv.runner.getVar("上页")
        loadData(if (v is String && v.trim().isNotEmpty()) v else null)
        return true
    }

    /** Page numbers start at 1. */
    internal fun loadTo(pn: Int): Boolean {
        if (pn <= 0) {
            App.toast("无效页索引")
            return false
        }
        curPageSize = pn
        dataList.clear()
        re()
        loadData(null)
        return true
    }

    /** Starts over at page 0 without the 上页/下页 overrides; loadNext then fetches page 1. */
    fun reLoad() {
        dataList.clear()
        re()
        isNext = true
        curPageSize = 0
        mkv.runner.delVar("上页")
        mkv.runner.delVar("下页")
        loadNext()
    }

    /** A tap opens the row's 地址 (or url); a q: address without an ending opens its .mk. */
    fun openItemUrl(position: Int) {
        val itemData = dataList.getOrNull(position) ?: return
        val url = itemData.gStr("地址") ?: itemData.gStr("url") ?: ""
        if (url.isEmpty()) return
        // Quotes become %22 so the address cannot end the string inside 打开("...").
        var url2 = url.replace("\"", "%22")
        if (url.startsWith("q:") && !url.endsWith(".mk") && !url.endsWith(".e3v")) url2 = "$url2.mk"
        runEvent(E3Node("打开(\"$url2\")"), downX, downY, itemData.getStringMap())
    }

    /** A long press runs the module's 项目被长按 event for the row. */
    fun handleItemLongPress(position: Int): Boolean {
        val itemData = dataList.getOrNull(position) ?: return false
        val detail = EON()
        mkv.node.getEONObj("属性")?.get("项目被长按")?.let { detail.put("项目被长按", it) }
        longItem(downX, downY, itemData.getStringMap(), detail)
        return true
    }

    private fun handleResult(result: EON, netItem: NetItem?) {
        // In button mode a new page replaces the rows shown before it (kept until here, so a
        // repeated last page is still recognised below).
        val oldSize = dataList.size
        val appendData = ArrayList<QmDataItem>()
        val tableArray = result.getArr("表项")
        if (tableArray != null) toDataList(appendData, dataDaoxu, tableArray, 样式)
        // There is a next page when the address or form holds #PN#.
        isNext = netItem?.url?.contains("#PN#") ?: false
        if (!isNext) isNext = netItem?.post?.contains("#PN#") ?: false
        if (isNext) {
            if ((superIsScroll && !btnMode) || appendData.size == 0) {
                isNext = false
            } else if (dataList.size >= appendData.size) {
                // A page ending with the same rows as the list so far counts as the last page.
                val count = if (appendData.size < 2) appendData.size else 2
                var allMatch = true
                for (index in 1..count) {
                    val old = dataList[dataList.size - index].datas
                    val new = appendData[appendData.size - index].datas
                    if (old.size != new.size || old.any { new[it.key] != it.value }) {
                        allMatch = false
                        break
                    }
                }
                isNext = !allMatch
                if (!allMatch) dataList.addAll(appendData)
            } else {
                dataList.addAll(appendData)
            }
        } else {
            dataList.addAll(appendData)
        }
        if (btnMode && dataList.size > oldSize) dataList.subList(0, oldSize).clear()
        re()

        App.runOnUi {
            // Without #PN# a non-blank 下页 in the result still gives a next page.
            if (!isNext) {
                val tmp = result.getStr("下页")
                isNext = !tmp.isNullOrEmpty() && tmp.trim().isNotEmpty()
            }
            val more = dataAdapter.loadMoreModule
            if (!btnMode) {
                more.isEnableLoadMore = true
                if (isNext) more.loadMoreComplete() else more.loadMoreEnd(curPageSize <= 1)
            } else {
                more.isEnableLoadMore = false
            }
            if (dataList.size == 0) setStateTips(App.getString2(R.string.无数据), R.color.text)
        }

        // 100 is reported once; later pages report nothing.
        pageProgressCallback?.invoke(100)
        pageProgressCallback = null
        isLoading = false
    }

    fun setStateTips(tips: String, colorId: Int = R.color.msg) {
        emptyView.text = tips
        emptyView.setTextColor(App.getColor(colorId))
    }

    @SuppressLint("NotifyDataSetChanged")
    fun re() {
        App.runOnUi {
            if (this::dataAdapter.isInitialized) dataAdapter.notifyDataSetChanged()
        }
    }

    @JianEvent
    fun 项目被点击() {
    }

    @JianEvent
    fun 项目被点击(@JianParName(name = "索引") 索引: Int, @JianParName(name = "表项数据") itemdata: EON) {
    }

    @JianEvent
    fun 项目被长按() {
    }

    @JianEvent
    fun 项目被长按(@JianParName(name = "索引") 索引: Int, @JianParName(name = "表项数据") itemdata: EON) {
    }

    companion object {
        /** layoutNames and layoutIds are parallel: 样式 indexes both. */
        val layoutNames = listOf(
            "单文", "单图", "左图右文", "左图右文B", "左图右文H", "左文右图", "上文下图", "上图下文", "上图下文2", "上图下文3"
        )
        val layoutIds = listOf(
            R.layout.mk_evlist_bq,
            R.layout.mk_evlist_dtp,
            R.layout.mk_evlist_ztyw,
            R.layout.mk_evlist_ztyw_b,
            R.layout.mk_evlist_ztyw_h,
            R.layout.mk_evlist_zwyt,
            R.layout.mk_evlist_swxt,
            R.layout.mk_evlist_stxw,
            R.layout.mk_evlist_stxw2,
            R.layout.mk_evlist_stxw3,
        )

        @JvmStatic
        fun reloadFromStart(owner: QvPuTongLieBiao): Any {
            owner.reLoad()
            return Unit
        }

        /** Empty input is ignored; other input goes to loadTo, which rejects numbers below 1. */
        @JvmStatic
        fun jumpToPage(owner: QvPuTongLieBiao, text: String): Any {
            if (text.isNotEmpty()) owner.loadTo(StringUtils.toIntValue(text))
            return Unit
        }

        @JvmStatic
        fun onJumpClick(owner: QvPuTongLieBiao, view: View) {
            DialogUtils2.showSingleLineInput("跳转", null, owner.curPageSize.toString(), PuTongLieBiaoMapper(owner))
        }

        @JvmStatic
        fun onPrevClick(owner: QvPuTongLieBiao, view: View) {
            owner.loadPrev()
        }
    }
}
