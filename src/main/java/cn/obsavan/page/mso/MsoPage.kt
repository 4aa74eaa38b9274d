/*
 * Runs one keyword search across the engines listed by a stored extension module, with one
 * ViewPager tab per engine. onCreateView reads the "id" and "keyword" arguments set by
 * newInstance, loads the KuoZhanSql row and that module's main.eon, keeps its "搜索引擎" array in
 * engList and builds the tabbed view through initView. onLoad, called from onStart when no pages
 * exist yet or from onReload, turns each engine entry into a WebFragment or SoQmFragment and adds
 * a tab for it. Back, forward, content queries and lifecycle calls go to the fragment at
 * curPageIndex, and reView moves the tab bar when AppSettings.listPosition changes.
 */
package cn.obsavan.page.mso

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import app.action2.UrlRouter
import app.files.CommonUtils
import app.files.FragmentListAdapter
import app.files.UrlUtils
import app.settings.AppSettings
import app.util.TextUtils2

import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.slidingtab.SlidingTabLayout
import cn.obsavan.page.ivue.viewpager.MViewPager
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON

import com.google.gson.Gson

import org.eclipse.jetty.util.UrlEncoded
import org.litepal.LitePal
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils

/**
 * 搜索页
 */
class MsoPage : Page() {

    /**
     * Database id of the loaded module; it stays 0 until onCreateView finds the row, and onStart
     * loads nothing while it is 0.
     */
    private var sqlID = 0L

    /**
     * Engine entries from main.eon; onLoad skips elements that are not EON objects.
     */
    private lateinit var engList: ARR

    /**
     * Last layout style applied by reView; because it starts at 0, a listPosition of 0 counts as
     * already applied on the first call.
     */
    private var curViewStyle = 0
    private lateinit var mTab: SlidingTabLayout
    private lateinit var mRoot: View
    private lateinit var mViewPager: MViewPager
    /**
     * Adapter position treated as current; onPageSelected updates it and onLoad resets it to 0.
     */
    private var curPageIndex = 0
    private lateinit var nPageAdapter: FragmentListAdapter

    /**
     * Also toggles swiping: while the current web page has history, pager sliding is turned off so
     * horizontal gestures reach the page.
     */
    override fun canGoBack(): Boolean {
        val page = cur()
        if(page is WebFragment){
            val isWeb = page.canGoBack()
            mViewPager.setSlide(!isWeb)
            return isWeb
        }
        return false
    }

    override fun canGoForward(): Boolean {
        return false
    }

    /**
     * Any exception from the lookup, such as nPageAdapter not being initialized yet or no page at
     * curPageIndex, is printed and turned into null.
     */
    fun cur(): Fragment?{
        return try{
            nPageAdapter.getItem(curPageIndex)
        }catch (e: Exception){
            e.printStackTrace()
            null
        }
    }

    /**
     * Answers content queries from the current web page; without a current web page, or for an
     * unknown sign, the base Page result is returned.
     */
    override fun getPageContent(sign: String): String? {
        val core = 当前Web()?:return super.getPageContent(sign)
        when(sign){
            "logcat" -> {
                return Gson().toJson(core.webData.getResList())
            }
            "script_menu" -> {
                return core.webData.script_menu.toString()
            }
            "images" -> {
                val imgList = ArrayList<OItem>()
                core.webData.getResList().forEach {
                    val exName = UrlUtils.getExtension(it.url)
                    when(exName){
                        "jpg","gif","png" -> {
                            var imgUrl = it.url
                            if(imgUrl.contains("?")) imgUrl = imgUrl.substringBefore("?")
                            val imgName = imgUrl.substringAfterLast("/")
                            imgList.add(OItem(imgName,it.url))
                        }
                    }
                }
                return GsonUtils.toJson(imgList)
            }
        }
        return super.getPageContent(sign)
    }

    /**
     * Returns true only after actually moving the current web page back, so the caller can handle
     * back itself otherwise.
     */
    override fun goBack(): Boolean {
        val cur = cur()
        if(cur is WebFragment){
            if(cur.canGoBack()){
                cur.webView?.goBack()
                return true
            }
        }
        return false
    }

    override fun goForward(): Boolean {
        val cur = cur()
        if(cur is WebFragment){
            if(cur.webView?.canGoForward() == true){
                cur.webView?.goForward()
                return true
            }
        }
        return false
    }


    /**
     * Must run before onLoad, since it initializes mTab, mViewPager and nPageAdapter; the adapter
     * starts with an empty list that onLoad fills.
     */
    fun initView(context: Context): View{
        mRoot = View.inflate(context, R.layout.page_mso,null)
        mRoot.findViewById<View>(R.id.btnSetup).setOnClickListener {
            UrlRouter.openInApp(":搜索设置")
        }
        mTab = mRoot.findViewById(R.id.slidingTab)
        mViewPager = mRoot.findViewById(R.id.viewPager)

        mViewPager.setSlide(true)
        nPageAdapter = FragmentListAdapter(childFragmentManager, -2)
        nPageAdapter.fragments = ArrayList<Fragment>()
        mViewPager.adapter = nPageAdapter
        // Keeps AppSettings.cachePageSize pages on each side of the current one alive.
        mViewPager.offscreenPageLimit = AppSettings.cachePageSize
        mViewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Pauses the old page before resuming the new one; curPageIndex must change in between
            // because resumeCur finds the page through cur(). Progress is set to 100 first so the
            // bar does not keep the old page's loading state.
            override fun onPageSelected(position: Int) {
                mViewPager.setSlide(true)
                upProgress(100)
                if(position != curPageIndex){
                    nPageAdapter.getItem(curPageIndex).onPause()
                    curPageIndex = position
                    resumeCur()
                }
                val item = nPageAdapter.getItem(position)
                if(item is WebFragment){
                    item.onLoad()
                }
            }

            // Fires the external listener on every scroll state change.
            override fun onPageScrollStateChanged(state: Int) {
                initViewCompleteListener?.invoke()
            }

        })
        mTab.setViewPager(mViewPager)
        return mRoot
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When the keyword is missing, an error view is returned and the lateinit fields stay
        // unset, which is why onReload and onResume check isInitialized.
        val key = requireArguments().getString("keyword")
        if(key == null){
            return (View.inflate(inflater.context, R.layout.f_error,null) as TextView).apply {
                text = "未输入关键词"
            }
        }
        PAGE_KEYWORD = key
        // The Long id is narrowed to Int for PAGE_ENGINE and the page URL, so id 7 with keyword
        // "cat" gives "so:7/cat"; the database lookup still uses the Long.
        PAGE_ENGINE = requireArguments().getLong("id").toInt()
        PAGE_URL = "so:$PAGE_ENGINE/$PAGE_KEYWORD"
        upProgress(30)
        val sql = LitePal.find(KuoZhanSql::class.java, requireArguments().getLong("id"))
        if(sql == null){
            upProgress(100)
            return (View.inflate(inflater.context, R.layout.f_error,null) as TextView).apply {
                text = "404"
            }
        }
        try{
            sqlID = sql.id

            //读取模块配置
            val dir = AppData.extendsDirOf(sql.id)
            // main.eon is read from the directory AppData gives for this module id and parsed; its
            // "搜索引擎" array lists the engines.
            val data = FileIOUtils.readFile2String(dir + "main.eon")
            val eon = EON(data)
            val list = eon.getArr("搜索引擎")
            if(list == null){
                return (View.inflate(ctx, R.layout.f_error,null) as TextView).apply {
                    text = App.getString2(R.string.无效的模块)
                }
            }
            engList = list
            return initView(inflater.context)
        }catch (e: Exception){
            e.printStackTrace()
            upProgress(100)
            return (View.inflate(inflater.context, R.layout.f_error,null) as TextView).apply {
                text = "$e"
            }
        }
    }

    /**
     * Clears titles and fragments before rebuilding from engList, so repeated calls do not
     * duplicate tabs.
     */
    fun onLoad() {
        App.log("clear")
        curPageIndex = 0
        mTab.currentTab = 0

        if (mTab.titles != null && mTab.titles.isNotEmpty()) {
            mTab.titles.clear()
            mTab.notifyDataSetChanged()
        }
        nPageAdapter.fragments.clear()
        nPageAdapter.notifyDataSetChanged()


        var index = 0
        engList.forEach {
            val eon = it as? EON ?: return@forEach
            var key = PAGE_KEYWORD.trim()
            val nmSrc = eon.getStr("名称")?:""
            var urlSrc = eon.getStr("地址")?:""
            val type = eon.getStr("编码")?:""
            val post = eon.getStr("POST")?:""
            val src = eon.getStr("类型")?:""

            // With an "编码" charset the untrimmed keyword is encoded in it; without one, a keyword
            // containing "#" is UTF-8 encoded; otherwise the trimmed keyword is used as is.
            key = if (type.isNotEmpty()) {
                UrlEncoded.encodeString(PAGE_KEYWORD, type)
            } else if(key.contains("#")) {
                UrlEncoded.encodeString(PAGE_KEYWORD, "utf-8")
            }else key

            // applyKeyword puts the key into the address template; entries whose result is empty
            // are skipped.
            urlSrc = UrlRouter.run { urlSrc.applyKeyword(key) }
            if(urlSrc.isEmpty()) return@forEach
            if(TextUtils2.countMatches(" ", urlSrc.replace(Regex("\\s"), ""), "") == 0) return@forEach

            // index counts the pages already added, so the first added page gets tabIndex 1. The
            // progress callbacks compare it with currentItem
            // + 1.
            // 回调里比较的是本引擎所在的页序号
            val tabIndex = index + 1

            // "类型" picks the fragment: "网页" loads the address with an optional POST body, "轻站"
            // gets the module id, the address as file path and the key; any other type yields null
            // and is skipped without advancing index.
            var page: Fragment? = when(src){
                "网页" -> {
                    val post2 = UrlRouter.run { post.applyKeyword(key) }

                    // Only the engine with tabIndex 1 is marked as first.
                    val isFirst = tabIndex == 1
                    WebFragment().apply {
                        arguments = Bundle()
                        requireArguments().putString("url", urlSrc)
                        requireArguments().putString("post", post2)
                        requireArguments().putBoolean("isFirst", isFirst)
                        // Progress is forwarded only while this engine's tab is the one showing.
                        loader = { progress: Int ->
                            if (tabIndex == mViewPager.currentItem + 1) {
                                this@MsoPage.upProgress(progress)
                            }
                        }
                        // Forwards the page's holder callback to this page's
                        // initViewCompleteListener.
                        holder = {
                            this@MsoPage.initViewCompleteListener?.invoke()
                        }
                    }
                }

                "轻站" -> SoQmFragment().apply {
                    arguments = Bundle().apply {
                        putLong("id", sqlID)
                        putString("filePath", urlSrc)
                        putString("KEY", key)
                    }
                    loadCallback = { progress: Int ->
                        if (tabIndex == mViewPager.currentItem + 1) {
                            this@MsoPage.upProgress(progress)
                        }
                    }
                }
                else -> null
            }

            if(page == null) return@forEach
            // index grows only for pages actually added, so tabIndex stays equal to the adapter
            // position plus one.
            index++

            nPageAdapter.fragments.add(page)
            mTab.addTab(nmSrc)
        }

        nPageAdapter.notifyDataSetChanged()

        // With no engine added nothing will report progress, so the bar is completed here.
        if (nPageAdapter.fragments.size == 0){
            upProgress(100)
        }
    }

    /**
     * Sliding is disabled when gestures are switched on or the web page can go back; the flag is
     * also passed to on禁用手势.
     */
    private fun onLoadGestureSwitch(web: WebFragment, on: Boolean) {
        on禁用手势?.invoke(on)
        if (on || web.canGoBack()) {
            mViewPager.setSlide(false)
        }else {
            mViewPager.setSlide(true)
        }
    }

    override fun onPause() {
        super.onPause()
        cur()?.onPause()
    }

    /**
     * Acts only once initView has run; reView applies any new layout, then onLoad rebuilds every
     * page.
     */
    override fun onReload() {
        super.onReload()
        if(::nPageAdapter.isInitialized){
            reView()
            onLoad()
        }
    }

    override fun onResume() {
        super.onResume()
        resumeCur()
        if(::mViewPager.isInitialized) reView()

    }

    override fun onStart() {
        super.onStart()
        // Pages are built here only the first time, when the adapter holds no fragments.
        if(sqlID == 0L) return
        if(::nPageAdapter.isInitialized && nPageAdapter.fragments.size == 0){
            onLoad()
        }
    }

    /**
     * A WebFragment is resumed through resumeIfPaused; other fragments get onResume directly.
     */
    private fun resumeCur(){
        val page = cur()
        if(page is WebFragment){
            page.resumeIfPaused()
        }else page?.onResume()
    }

    fun reView(){

        // Style 0 puts a 32dp tab bar at the top, below statebar unless fullMode, with the pager
        // beneath; style 1 puts a 40dp bar at the bottom with the pager above. Opposite rules are
        // removed so switching styles leaves no conflicting anchors; other values only record the
        // style.
        val display = AppSettings.listPosition
        if(curViewStyle == display) return
        curViewStyle = display
        val navParam = mRoot.findViewById<View>(R.id.frameNav).layoutParams as RelativeLayout.LayoutParams
        val pagerParam = mViewPager.layoutParams as RelativeLayout.LayoutParams
        when(curViewStyle){
            0 -> {
                navParam.height = CommonUtils.dpToPx(32)
                if(AppSettings.fullMode) navParam.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                else navParam.addRule(RelativeLayout.BELOW,R.id.statebar)
                navParam.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                pagerParam.removeRule(RelativeLayout.ABOVE)
                pagerParam.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                pagerParam.addRule(RelativeLayout.BELOW,R.id.frameNav)
                pagerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)


            }
            1 -> {
                navParam.height = CommonUtils.dpToPx(40)
                navParam.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                navParam.removeRule(RelativeLayout.BELOW)
                navParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                pagerParam.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                if(AppSettings.fullMode) pagerParam.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                else pagerParam.addRule(RelativeLayout.BELOW,R.id.statebar)

                pagerParam.addRule(RelativeLayout.ABOVE,R.id.frameNav)
            }
        }
    }

    /**
     * Web view of the current page, or null when the current page is not a WebFragment.
     */
    fun 当前Web():WebKt?{
        return (cur()as?WebFragment)?.webView

    }

    companion object {
        /**
         * Sets the "id" and "keyword" arguments that onCreateView requires.
         */
        fun newInstance(id: Long, keyword: String): MsoPage {
            val page = MsoPage()
            page.arguments = Bundle()
            page.requireArguments().putLong("id", id)
            page.requireArguments().putString("keyword", keyword)
            return page
        }
    }
}
