/*
 * Shows a paged list of records loaded through the module's load call, turning each result's "表项"
 * array into QmDataItem rows kept in dataList. dataList is the same list the adapter renders, so
 * each change is followed by re(). onInitView reads the config: layout style, columns, filter bar,
 * header view and paging-button mode. The load path runs onLoad → reLoad → loadNext → loadData →
 * load callback → handleMkvResult. handleMkvResult appends rows, decides isNext and sets the
 * adapter's load-more state. curPageSize mirrors every change into the script variable "PN", and
 * isLoading blocks overlapping page loads.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.script.app.E3Context
import cn.obsavan.apps.extend.script.app.ERunManager
import cn.obsavan.apps.extend.script.app.EventFn
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.ev.ev.EvData
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkContext
import cn.obsavan.apps.extend.mk.QmDataItem
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.StringUtils
import cn.obsavan.toolutils.manager.IGridLayoutManager
import cn.obsavan.toolutils.manager.IStaggeredGridLayoutManager
import app.files.CommonUtils

import e3api.E3Func
import e3api.E3Param

class QvPuTongLieBiao(context: Context, override val mkv: MkContext) : RecyclerView(context), MKV {

    override var ev = EvData()

    /**
     * Installs the default click (open item address) and long-press handlers. A later
     * addEventListener replaces them, but if onInit runs after it, these defaults overwrite the
     * script handlers. superIsScroll also turns off endless paging in handleMkvResult.
     */
    override fun onInit(_superIsScroll: Boolean) {
        dataAdapter.onItemClickListener = { _, _, position -> openItemUrl(position) }
        dataAdapter.onItemLongClickListener = { _, _, position -> handleItemLongPress(position) }
        superIsScroll = _superIsScroll
        super.onInit(_superIsScroll)
        isNestedScrollingEnabled = !_superIsScroll
    }
    override fun getTypeName(): String {
        return "列表模块"
    }

    override fun onBack(): Boolean {
        return false
    }
    override fun ininRecord(obj: EONObj?) {

    }
    override fun getRecord(): EONObj? {
        return null
    }

    override fun setItemInfo(itid: Long, path: String) {

    }

    override fun onInitView(obj: EONObj?, isInit: Boolean) {
        onInitView(obj)
    }

    override fun v(): View {
        return this
    }

    /**
     * Each event has two accepted names. Any other event name is silently ignored, and the default
     * handler set in onInit stays in place.
     */
    override fun addEventListener(runData: E3Context, fn: EventFn) {
        when(fn.name){
            "项目被点击", "点击表项" -> {
                dataAdapter.onItemClickListener = { _, _, position -> handleItemClick(position, runData, fn) }
            }
            "项目被长按","长按表项" -> {
                dataAdapter.onItemLongClickListener = { _, _, position -> handleItemRunEvent(position, runData, fn) }
            }
        }
    }

    override fun onAddView(view: View) {

    }

    /**
     * Last touch position in screen coordinates, recorded by the touch interceptor and used as the
     * anchor for item events and popups.
     */
    var downX = 0f
    var downY = 0f

    /**
     * Set true when a request starts and false at the end of handleMkvResult; loadNextFromPage
     * skips while it is true.
     */
    var isLoading = false
    lateinit var dataAdapter : QvDataAdapter
    var dataDaoxu = false
    private var superIsScroll = false
    /**
     * This exact instance is handed to the adapter in init, so it must be mutated in place, never
     * reassigned.
     */
    var dataList = ArrayList<QmDataItem>()

    private lateinit var emptyView: TextView
    /**
     * Whether another page may be requested; loadNext returns false without loading when this is
     * false.
     */
    var isNext: Boolean = false

    init {
        overScrollMode = View.OVER_SCROLL_NEVER
        dataAdapter = QvDataAdapter(dataList)
        adapter = dataAdapter
        val anim = itemAnimator
        if(anim is SimpleItemAnimator){
            anim.supportsChangeAnimations = false
        }
        // Only records coordinates and returns false, so touches still reach the items and their
        // click handlers.
        addOnItemTouchListener(object : RecyclerView.OnItemTouchListener{
            override fun onTouchEvent(p0: RecyclerView, p1: MotionEvent) {
            }

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                downX = e.rawX
                downY = e.rawY
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(p0: Boolean) {
            }
        })

        // Shown by the adapter while dataList is empty; it starts as the loading text, and
        // setStateTips changes it.
        emptyView = TextView(context)
        emptyView.minHeight = CommonUtils.dpToPx(50)
        emptyView.gravity = Gravity.CENTER
        emptyView.textSize = 16f
        emptyView.setTextColor(App.getColor(R.color.text))
        emptyView.text = App.getString(R.string.加载中)
        emptyView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(80))
        dataAdapter.setEmptyView( emptyView)

        isNext = true
    }

    /**
     * Before each request, writes every filter row's current choice into the script variable named
     * by its tAG; a selection of -1 is reset to the first option. A non-empty nxt becomes the
     * "MMM目标加载地址" variable, while null or empty leaves the previous value in place.
     */
    private fun loadData(nxt: String?)
    {
        //加载所有下拉框的
        mScreenView?.let {
            val vars = mkv.e3Data
            for(d in it.listViews){
                if(d.curSelect == -1)
                    d.curSelect = 0
                val item = d.getItem(d.curSelect)
                    ?: continue
                vars.setVar(d.tAG, item.msg)
            }
        }
        dataAdapter.setEnableLoadMore(isNext && !btnMode )

        pageProgressCallback?.invoke(60)
        isLoading = true

        if(!(nxt == null || nxt.isEmpty()))
            mkv.e3Data.setVar("MMM目标加载地址", nxt)
        load(object : MKV.LoadCallback {
            override fun complete(result: EONObj, response: okhttp3.u_2?, item: NetItem?) {
                handleMkvResult(result, response, item)
            }

            override fun error(msg: String) {
                App.withActivity(QvPuTongLieBiaoLoadError(this@QvPuTongLieBiao, msg))
            }
        })
        dataAdapter.runLog = ERunManager.getLog(mkv.e3Data.getRunId())
    }

    /**
     * Load-more callback from the adapter. In button mode it only ends load-more. If loadNext
     * refuses, the end state is shown, passing true when still on page 1 or earlier.
     */
    private fun loadNextFromPage() {
        if(btnMode){
            dataAdapter.loadMoreEnd(true)
            return
        }
        if(isLoading)
            return
        if(!loadNext()){
            dataAdapter.loadMoreEnd(curPageSize <= 1)
        }
    }

    /**
     * Increments the page, which also sets "PN", then loads from the "下页" variable if it is a
     * non-blank string, else from the default address. Example: after reLoad sets curPageSize to
     * 0, the first call makes it 1.
     */
    internal fun loadNext(): Boolean{
        if(!isNext)
            return false
        curPageSize = curPageSize+1
        val v = mkv.e3Data.vars["下页"]

        if(v is String)
        {
            if(v.trim().isNotEmpty())
            {
                loadData(v)
                return true
            }
        }
        loadData(null)
        return true
    }

    /**
     * Example: on page 3 this clears the list, moves to page 2 and loads "上页" if set. Pages 1 and
     * 0 are refused with a toast.
     */
    private fun loadPrev(): Boolean{
        if(curPageSize <= 1)
        {
            App.toast("已经是第一页了")
            return false
        }

        dataList.clear()
        re()
        curPageSize = curPageSize-1

        val v = mkv.e3Data.vars["上页"]

        if(v is String)
        {
            if(v.trim().isNotEmpty())
            {
                loadData(v)
                return true
            }
        }
        loadData(null)
        return true
    }

    /**
     * Jumps straight to page pn by replacing the list contents; page indexes of 0 or below are
     * rejected.
     */
    internal fun loadTo(pn: Int): Boolean{
        if(pn <= 0){
            App.toast("无效页索引")
            return false
        }
        curPageSize = pn
        dataList.clear()
        mkv.e3Data.setVar("PN", pn)
        re()
        loadData(null)
        return true
    }

    /**
     * The y coordinate is shifted up by 10 before it is passed on, as in handleItemClick; the true
     * result marks the long press as consumed.
     */
    private fun handleItemRunEvent(position: Int, runData: E3Context, fn: EventFn): Boolean{
        val itemData = dataList[position]
        runListItemEvent(position, itemData, downX, downY - 10, runData, fn)
        return true
    }

    private fun handleItemClick(position: Int, runData: E3Context, fn: EventFn) {
        val itemData = dataList[position]
        runListItemEvent(position, itemData, downX, downY - 10, runData, fn)
    }

    /**
     * Passes the configured "项目被长按" attribute, wrapped in an EONObj, together with the row's
     * string map to longItem at the last touch point.
     */
    private fun handleItemLongPress(position: Int): Boolean {
        val itemData = dataList[position]
        val detail = EONObj()
        detail.put("项目被长按", mkv.config.getEONObj("属性")?.get("项目被长按"))
        longItem(downX, downY,itemData.getStringMap(), detail)
        return true
    }

    /**
     * Takes "地址", falling back to "url". Quotes become %22 because the address is embedded inside
     * the script literal 打开("…"). A "q:" address without .mk or .e3v gets ".mk" appended, e.g.
     * q:abc → q:abc.mk.
     */
    private fun openItemUrl(position: Int)
    {
        val itemData = dataList[position]
            ?: return
        val url = itemData.gStr("地址") ?: itemData.gStr("url") ?: ""
        if(url.isNotEmpty())
        {
            var url2 = url.replace("\"", "%22")
            if(url.startsWith("q:") && !url.endsWith(".mk") && !url.endsWith(".e3v")){
                url2 = "${url2}.mk"
            }
            val se = EonE3("打开(\"${url2}\")")
            runEvent(se, downX, downY, itemData.getStringMap())
        }
    }

    /**
     * Parses the new rows into appendData first so they can be compared with the existing rows
     * before anything is appended.
     */
    private fun handleMkvResult(result: EONObj, response: okhttp3.u_2?, netItem: NetItem?) {
        val appendData = ArrayList<QmDataItem>()
        val tableArray = result.getArrayObj("表项")
        if(tableArray == null){
            isNext = false
        } else {
            toDataList(appendData, dataDaoxu, tableArray, 样式)
        }
        //判断是否有下页
        isNext = netItem?.url?.contains("#PN#") ?:false
        if(!isNext)  {
            isNext = netItem?.post?.contains("#PN#") ?:false
        }
        if(isNext){
            // No next page when the list already scrolls inside a scrolling parent (except in
            // button mode), or when the page was empty.
            if((superIsScroll && !btnMode) || appendData.size == 0){
                isNext = false
            }else if(dataList.size >= appendData.size){
                // 新页末尾的表项与已有数据末尾相同时视为没有下页
                val count = if (appendData.size < 2) appendData.size else 2
                var allMatch = true

                for (index in 1..count){
                    val lastDateOld = dataList[dataList.size - index]
                    val lastDataNew = appendData[appendData.size - index]
                    if(lastDateOld.datas.size != lastDataNew.datas.size)
                    {
                        allMatch = false
                        break
                    }
                    for (key in lastDateOld.datas){
                        if(lastDateOld.datas[key.key] != lastDataNew.datas[key.key]) {
                            allMatch = false
                            break
                        }
                    }
                    if(!allMatch)
                        break
                }

                isNext = !allMatch
                if(!allMatch){
                    dataList.addAll(appendData)
                }
            } else {
                // The list holds fewer rows than the new page, so the rows are appended without
                // the repeat check.
                isNext = true
                dataList.addAll(appendData)
            }
        }else{
            dataList.addAll(appendData)
        }
        re()

        // On the UI thread a non-blank "下页" in the result still enables paging; the adapter is
        // then re-armed for load-more or marked ended.
        App.runOnUi {
            if (!isNext) {
                val tmp = result.getStr("下页")
                isNext = !tmp.isNullOrEmpty() && tmp.trim().isNotEmpty()
            }
            if (!btnMode) {
                dataAdapter.setEnableLoadMore(true)
                if (isNext) {
                    // The listener is reassigned on each successful page, and the adapter's
                    // recyclerView is attached if missing, before loadMoreComplete re-arms it.
                    dataAdapter.loadMoreListener = { loadNextFromPage() }
                    dataAdapter.nextLoadEnabled = true
                    dataAdapter.loadMoreEnabled = true
                    dataAdapter.loading = false
                    if (dataAdapter.recyclerView == null) {
                        dataAdapter.recyclerView = this@QvPuTongLieBiao
                    }
                    dataAdapter.loadMoreComplete()
                } else {
                    dataAdapter.loadMoreEnd(curPageSize <= 1)
                }
            } else {
                dataAdapter.setEnableLoadMore(false)
            }
            if (dataList.size == 0) {
                setStateTips(App.getString(R.string.无数据), R.color.text)
            }
        }

        // Reports completion once and clears the callback, so later pages do not report progress
        // to the page.
        pageProgressCallback?.let {
            it(100)
        }
        pageProgressCallback = null
        isLoading = false
    }


    /**
     * Index into both layouNames and layoutIds; it stays 0 when the configured style matches no
     * name.
     */
    var 样式 = 0

    private var mNextPageBtView: View? = null
    private var mNextPageViewPrev: View? = null
    private var mNextPageViewCount: TextView? = null
    private var mNextPageViewNext: View? = null
    var btnMode = false

    fun setStateTips(tips: String, colorId: Int = R.color.msg)
    {
        emptyView.text = tips
        emptyView.setTextColor(App.getColor(colorId))
    }
    /**
     * Progress reporter supplied by onLoad; loadData reports 60 and handleMkvResult reports 100.
     */
    var pageProgressCallback: ((Int) -> Unit)? = null
    override fun onLoad(progressCallback: ((Int) -> Unit)?)
    {
        // Reports 50, then restarts from page 1 through reLoad.
        pageProgressCallback = progressCallback
        progressCallback?.invoke(50)
        reLoad()
    }


    override fun onInitView(obj: EONObj?)
    {
        // With no config, shows a single column with an error as the empty view and skips all
        // other setup.
        if(obj == null){
            layoutManager = IGridLayoutManager(context, 1)
            dataAdapter.setEmptyView(
                run {
                    val errView = App.getString(R.string.无效的页面配置)
                    val ret = View.inflate(context, R.layout.f_error, null) as TextView
                    ret.text = errView
                    ret
                }
            )
            return
        }
        val layoutStyle = obj.getStr("样式") ?: ""
        样式 = 0
        Companion.let {
            for (i in it.layouNames.indices) {
                // Style names are matched without regard to case, and the first match wins.
                if (layoutStyle.equals(it.layouNames[i], ignoreCase = true)) {
                    样式 = i
                    break
                }
            }
        }

        dataAdapter.imageWidth = CommonUtils.dpToPx(obj.getInt("图片宽度") ?: 0)
        dataAdapter.imageHeight = CommonUtils.dpToPx(obj.getInt("图片高度") ?: 0)
        dataAdapter.imageRadius = obj.getInt("图片圆角") ?: 0
        // Radius values 0 and 360 are kept as given; any other value is treated as dp and
        // converted to pixels.
        if(dataAdapter.imageRadius != 0 && dataAdapter.imageRadius != 360){
            dataAdapter.imageRadius = CommonUtils.dpToPx(dataAdapter.imageRadius)
        }

        // More than one column adds 5dp side padding, and values below 1 are clamped to 1.
        // itemWidth is the screen width divided by columns, e.g. 1080 / 3 = 360 px.
        var columns = obj.getInt("列数") ?: 1
        if(columns > 1){
            val margin = CommonUtils.dpToPx(5)
            setPadding(margin, 0 , margin, 0)
        }
        if(columns < 1)
            columns = 1

        dataAdapter.itemWidth = (AppData.screenWidth / columns)
        dataDaoxu = obj.getBoolear("数据倒序") ?: false
        dataAdapter.isStaggered = obj.getBoolear("瀑布流") ?: false
        if (dataAdapter.isStaggered){
            val manager = IStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
            manager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            layoutManager = manager
            // With gap handling off, spans are reassigned whenever the scroll state changes.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    manager.invalidateSpanAssignments()
                }
            })
        }else{
            layoutManager = IGridLayoutManager(context, columns)
        }

        obj.getStr("图片协议头")?.let {
            dataAdapter.imageHeaders = NetUtils.toHeaders(it)
        }

        //筛选区
        obj.getStr("筛选")?.let {clsStr->
            mScreenView = QvScreenView(context)
            val s = upValue(clsStr)?: ""
            //筛选的响应
            val onItemSelect : ()-> Unit = {
                reLoad()
            }
            //解析多行筛选
            val scrLines = s.split("\n")
            scrLines.forEach{ line->
                if (line.isEmpty() || line.replace("\\s".toRegex(), "") == "") return@forEach

                val scrArray = line.split("+")
                if (scrArray.size < 2) return@forEach

                val items = ArrayList<ListItem>()
                for (scr in scrArray){
                    if (scr.isEmpty() || scr.replace("\\s".toRegex(), "") == "") continue
                    val listItem :ListItem
                    if (scr.contains("=")){
                        val name = StringUtils.substringBefore(scr, "=") ?: ""
                        val value = StringUtils.substringAfter(scr, "=") ?: ""
                        listItem = ListItem(name, value)
                    }else{
                        listItem = ListItem(scr, scr)
                    }
                    items.add(listItem)
                }
                if (items.size > 1){
                    val listView = ListView(mScreenView!!.context, null)
                    listView.setupGrid(R.layout.o_screentab, 1, true)
                    listView.TAG = items[0].name?: ""
                    listView.setOnTouchListener(mScreenView!!.touchListener)
                    for (iii in 1 until items.size){
                        listView.addItem(items[iii])
                    }
                    listView.nAdapter!!.setOnItemClickListener { _, _, position ->
                        listView.setSelected(position)
                        onItemSelect()
                    }
                    mScreenView!!.listViews.add(listView)
                    listView.nAdapter!!.selectEnabled = true
                    listView.nAdapter!!.selectedColor = App.getColor(R.color.kuanlv)
                    listView.nAdapter!!.textColor = App.getColor(R.color.text)
                    listView.setSelected(0)
                    mScreenView!!.addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(40)))
                }
            }
            dataAdapter.addHeaderView(mScreenView)
        }

        // A view loaded from the given source is added as a header. If it is also a module, it is
        // initialised as nested-scrolling and loaded on the UI thread with the current progress
        // callback; otherwise an error text is shown.
        obj.getStr("头部视图")?.let {
            if (!it.isNullOrEmpty()){
                val o = QvUtils.loadSafely(context, it, mkv.e3Data)
                if(o is View){
                    dataAdapter.addHeaderView(o)
                    if(o is MKV)
                    {
                        o.onInit(true)
                        App.runOnUi {
                            o.onLoad(pageProgressCallback)
                        }
                    }
                }else{
                    dataAdapter.addHeaderView(
                        run {
                            val errView = "找不到头部视图：$it"
                            val ret = View.inflate(context, R.layout.f_error, null) as TextView
                            ret.text = errView
                            ret
                        }
                    )
                }
            }
        }

        dataAdapter.loadMoreRetry = true
        dataAdapter.showLoadMoreEnd = true

        // Button mode turns off endless loading and adds a footer with previous, next and
        // page-jump controls.
        btnMode = obj.getBoolear("分页按钮模式") ?: false

        dataAdapter.e3Root = mkv.e3Data.getRoot()
        if(btnMode)
        {
            dataAdapter.setEnableLoadMore(false)
            mNextPageBtView = View.inflate(context, R.layout.qv_data_list_nextbtn, null)
            mNextPageViewCount = mNextPageBtView?.findViewById(R.id.btJump)
            mNextPageViewPrev = mNextPageBtView?.findViewById(R.id.btPrev)
            mNextPageViewNext = mNextPageBtView?.findViewById(R.id.btNext)
            mNextPageViewNext?.setOnClickListener{
                // Next clears the current rows only when a next page exists; loadNext returns
                // false only when isNext is false, so the toast appears whenever there is no next
                // page.
                if (isNext) {
                    dataList.clear()
                    re()
                }
                if (!loadNext() && !isNext) {
                    App.toast(App.getString(R.string.没有更多数据了))
                }
            }
            mNextPageViewPrev?.setOnClickListener{
                loadPrev()
            }
            mNextPageViewCount?.let {
                it.setOnClickListener(this::openJumpDialog)
            }
            dataAdapter.addFooterView(mNextPageBtView)
        }


        // Reassigns the adapter after the header and footer views are added.
        adapter = dataAdapter
    }

    /**
     * Empty input is ignored, and other text goes through loadTo, which rejects page numbers of 0
     * or below.
     */
    private fun openJumpDialog(view: View) {
        DiaUtils.input("跳转", curPageSize.toString()){
            if(StringUtils.isEmpty(it))
                return@input

            loadTo(StringUtils.toIntValue(it))
        }
    }

    /**
     * Every assignment is mirrored to the "PN" script variable, and the jump button label is
     * updated on the UI thread.
     */
    var curPageSize = 0
        set(value) {
            field = value
            mkv.e3Data.setVar("PN", value)
            if(mNextPageViewCount != null)
            {
                App.runOnUi {
                    mNextPageViewCount?.text = value.toString()
                }
            }
        }

    /**
     * Removes the "上页" and "下页" variables so the first request uses the default address, then
     * loads page 1.
     */
    fun reLoad(){
        dataList.clear()
        re()
        isNext = true
        curPageSize = 0

        mkv.e3Data.let {
            if(it.vars.containsKey("上页"))
                it.vars.remove("上页")
            if(it.vars.containsKey("下页"))
                it.vars.remove("下页")
        }
        loadNext()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun re(){
        App.withActivity{
            try{
                dataAdapter.notifyDataSetChanged()
            }catch (e: Exception){
                Handler().post {
                    dataAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Script-callable declarations whose bodies do nothing here; the long-press variants return
     * true.
     */
    @E3Func
    fun 项目被点击(): Unit { }
    @E3Func
    fun 项目被点击(@E3Param(name="索引")i: Int, @E3Param(name="表项数据") itemdata: EONObj): Unit { }
    @E3Func
    fun 项目被长按(): Boolean { return true }
    @E3Func
    fun 项目被长按(@E3Param(name="索引")索引: Int, @E3Param(name="表项数据") itemdata: EONObj): Boolean { return true }
    /**
     * layouNames and layoutIds are parallel lists of ten entries, matched by index, so both must
     * change together.
     */
    companion object {
        private val layouNames= listOf(
            "单文",
            "单图",
            "左图右文",
            "左图右文B",
            "左图右文H",
            "左文右图",
            "上文下图",
            "上图下文",
            "上图下文2",
            "上图下文3"
        )
        internal val layoutIds= listOf(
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
    }

    /**
     * Null unless the config has "筛选"; loadData reads each row's selection from its listViews.
     */
    var mScreenView : QvScreenView? = null

}
