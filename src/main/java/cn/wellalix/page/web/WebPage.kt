/*
 * Hosts one browser tab as a page, inside a RelativeLayout root: a state bar on top, and below it
 * a FrameLayout holding the web engine, wrapped in a swipe-refresh layout when that setting is on.
 * The create factories store the request in a Bundle, and onCreateView copies it into the PAGE_*
 * fields. Then initView runs setupView, which tears down any old views and engine, builds a new
 * engine through ininWeb, and adds the search channel bar. load() submits the first request and
 * sets 已提交首次加载; every path that kills the engine clears that flag, so 上屏后补加载 (run on start and
 * resume) loads again only when needed. WebPageEvents receives the engine's callbacks, writes
 * colours, progress, URL and title back into the page, asks the browser to redraw it, and sends
 * notifier events on a secondary thread. OpenAppTipsCallback handles the bottom tips bar shown
 * when a page asks to open another app.
 */
package cn.wellalix.page.web

import app.action2.ScriptLoader
import app.action2.UrlRouter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.page.web.c.WebScriptPutState
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.YiChangTiShiBMD
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.BookmarkUtils
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.SniffTips
import cn.obsavan.gecko.内核配置
import cn.obsavan.gecko.应保留火狐父引擎
import cn.obsavan.gecko.是未关闭Gecko页
import cn.obsavan.gecko.网页尚未真正打开
import cn.obsavan.gecko.页已上屏
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvStateBar
import cn.obsavan.page.ivue.MySwipeRefreshLayout
import cn.obsavan.page.local.LocalPage
import cn.obsavan.page.web.WebCheckTipsView
import cn.obsavan.page.web.WebUtils
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.page.web.gecko.GeckoWebFactory
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.page.web.网页搜索通道
import cn.obsavan.page.web.网页搜索通道集
import cn.obsavan.page.web.webview.MWebKt
import cn.obsavan.page.web.widget.WpShiPingLieBiaoChuangKou
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.textBefore
import cn.obsavan.toolutils.utils.textAfter
import cn.obsavan.toolutils.utils.textAfterLast
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.mbrowser.view.main.pageview.web.c.WebEvent
import com.google.gson.Gson
import app.settings.AppSettings
import app.ui2.WebDebugView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import app.files.UrlUtils
import org.litepal.LitePal
import app.fragment.CountdownView
import com.blankj.utilcode.util.GsonUtils

/**
 * Desc Web页-入口
 */
class WebPage: Page() {

    /**
     * Created in onCreateView. setupView and 确保火狐引擎 check isInitialized first, but
     * createTipsTextView, onDestroyView and the tips callbacks assume it already exists.
     */
    lateinit var mRoot: RelativeLayout

    /**
     * Exists only if AppSettings.downRefreshEnabled was on at the last setupView; it then wraps
     * mFrame. WebPageEvents turns its enabled flag off on scroll and back on at the top.
     */
    var mSwipe: MySwipeRefreshLayout ?=null
    /**
     * Kept across setupView rebuilds: it is created once and only re-added to the root when it has
     * been detached.
     */
    var mStateBarView: FvStateBar?=null

    /**
     * Holds the engine view at full size, and the secure-tips ComposeView on top of it when that
     * is shown.
     */
    var mFrame: FrameLayout?=null
    /**
     * Null until ininWeb runs, and null again after onDestroyView, 确保火狐引擎 or 释放火狐引擎, which is why
     * most callers use safe calls.
     */
    var mWeb: WebKt?=null

    /**
     * A new instance is made on every ininWeb and handed to the engine; openElementDebugMode
     * forwards to it.
     */
    private var evListener: WebEvent ?= null

    /**
     * Created lazily by createTipsTextView. The listeners remove it and set it back to null, so
     * the next prompt builds a fresh bar.
     */
    var mTipsView: CountdownView ?=null

    var mTextSearceView: View? = null

    //http 链接中，提示是否安全界面
    var mSecureTipeView: ComposeView? = null

    /**
     * Non-null means the element debug tools are open; onReload and reload close them before
     * rebuilding.
     */
    var mDebugView: WebDebugView ?= null

    var viewAdblock:ElementHideView? = null

    // 默认不自动翻译
    var autoFanyi: Boolean = false

    // 网页初始化完成后的回调
    var initWebCompleteCallback: ((WebKt) -> Unit)? = null

    /**
     * Set only by load() once loadData or load(url, …) has been issued for the current engine. It
     * is cleared wherever the engine is killed (setupView, onDestroyView, 释放火狐引擎), so a new engine
     * always counts as not yet loaded.
     */
    private var 已提交首次加载 = false

    //页头色（由网页提供）
    internal var 页头色 = 0
    //搜索引擎条
    internal var 搜索条: Web搜索引擎条?=null

    //上次加载完成时间
    internal var urlLoadTime = 0L

    /**
     * Picks the engine. A "core" argument of 1 forces Gecko. Any other value, including 0 when the
     * key is missing, follows AppSettings.webviewCore == 1 or 内核配置.使用火狐. PAGE_SIGN must already be
     * set, because both constructors take it with !!.
     */
    private fun ininWeb(){
        evListener = WebPageEvents(this)
        //是否使用火狐引擎：传入 core=1 时使用，否则跟随配置
        val core = arguments?.getInt("core") ?: 0
        val useGecko = when(core){
            //1 使用 firefox
            1-> true
            else-> AppSettings.webviewCore == 1 || 内核配置.使用火狐
        }
        mWeb = if (useGecko) {
            GeckoWebFactory.创建火狐或失败页(ctx, evListener!!, PAGE_SIGN!!)
        } else {
            MWebKt(ctx, evListener!!, PAGE_SIGN!!)
        }
        (mWeb as? View)?.isSaveEnabled = false
        mWeb?.config?.enableAutoFanyi = autoFanyi
        // Marks the page as a search result when the caller asked for it or when a keyword arrived
        // through the arguments (PAGE_KEYWORD is non-empty).
        mWeb?.config?.isSearchResultPage = arguments?.getBoolean("isSearchResult", false) == true ||
            PAGE_KEYWORD.isNotEmpty()
    }

    /**
     * Rebuilds the whole view tree with the current activity through setupView. This kills any
     * existing engine, so a load must follow.
     */
    private fun initView(){
        App.withActivity { setupView(this@WebPage, this) }
    }

    /**
     * Submits the first request for the current engine. It returns silently when there is no
     * engine or no arguments. The "url" argument is used only when PAGE_URL is empty, so a URL
     * saved by reload or 释放火狐引擎 wins over the original one.
     */
    private fun load(){
        if(mWeb == null) return
        if(arguments == null) return
        if(PAGE_URL == ""){
            PAGE_URL = arguments?.getString("url") ?: ""
        }

        val u = PAGE_URL
        // The config is reloaded for the target URL before any request goes out.
        mWeb!!.ininConfig(mWeb?.config!!.reloadConfig(u))
        // Choosing the data path depends only on whether "mimeType" was stored as non-null. The
        // raw "url" argument, not PAGE_URL, is handed to loadData as its content.
        if(arguments?.getString("mimeType") != null){
            mWeb?.loadData(arguments?.getString("url") ?: "", arguments?.getString("mimeType"), arguments?.getString("encoding"))
            已提交首次加载 = true
        } else {
            // With an empty URL nothing is submitted and the flag stays false. 上屏后补加载 will then
            // call load() again on the next start or resume. The completion callback below still
            // fires, as it does for the blank-page factory.
            if(u != ""){
                load(u, arguments?.getString("referer") ?: "", arguments?.getString("post"))
                已提交首次加载 = true
            }
        }

        // The callback is invoked once with the configured engine and then dropped, so a later
        // rebuild does not call it again.
        initWebCompleteCallback?.invoke(mWeb!!)
        initWebCompleteCallback = null
    }

    /**
     * Navigates the existing engine. A javascript: URL is evaluated in the current document and
     * leaves PAGE_URL alone. Any other URL is normalised by upUrl and stored in PAGE_URL before
     * loadUrl, so getUrl's fallback and the search bar see the same value. This overload does not
     * set 已提交首次加载.
     */
    fun load(url: String, referer: String, post: String ?= null){
        val m = mWeb ?: return
        if(URLUtil.isJavaScriptUrl(url)){
            m.evaluateJavascript(url)
        }else{
            PAGE_URL = m.upUrl(url)
            m.loadUrl(PAGE_URL, m.upUrl(referer), post)
            刷新搜索引擎条()

            App.withWebPage { showPage(this@WebPage) }
        }
    }

    /**
     * Does nothing until 装搜索引擎条 has built the bar; setupView clears it on every rebuild. getUrl
     * already falls back to PAGE_URL when the engine has no URL.
     */
    internal fun 刷新搜索引擎条(){
        val guide = 搜索条 ?: return
        val url = getUrl()
        guide.随地址刷新(if (url.isEmpty()) PAGE_URL else url)
    }

    /**
     * True only when no first request has gone to this engine and 网页尚未真正打开 accepts the engine's
     * current URL, which may be null.
     */
    private fun 尚未提交首次加载(): Boolean {
        if (已提交首次加载) return false
        return 网页尚未真正打开(mWeb?.getUrl())
    }

    private fun 是前台页(): Boolean {
        return 页已上屏(this)
    }

    /**
     * Judged from global settings alone; the "core" argument that ininWeb honours is not consulted
     * here.
     */
    private fun 是火狐页(): Boolean {
        return 内核配置.使用火狐 || AppSettings.webviewCore == 1
    }

    // 有搜索关键词且开启搜索引擎条时，装载搜索引擎条
    private fun 装搜索引擎条(){
        // All three guards must pass: an engine id, a keyword, and the gesture search setting. Any
        // exception from 列出 becomes an empty list. The bar is built only for two or more channels,
        // so a single channel shows no bar. Picking a channel loads it through
        // loadSearchEngineUrl.
        if(PAGE_ENGINE == 0 || PAGE_KEYWORD.isEmpty()){
            return
        }
        if(!AppSettings.gestureSearchSwitch){
            return
        }
        val enginss = runCatching {
            网页搜索通道集.列出(PAGE_ENGINE.toLong(), PAGE_KEYWORD)
        }.getOrDefault(emptyList())
        if(enginss.size>1){
            搜索条 = Web搜索引擎条(this, mRoot, enginss) { loadSearchEngineUrl(this, it) }
            刷新搜索引擎条()
        }
    }

    companion object{
        /**
         * Factory for a normal URL, optionally tied to a search engine and keyword. The keyword is
         * stored even when null, and onCreateView turns null into "". A post body is stored only
         * when non-empty.
         */
        fun create(
            url: String,
            referer: String,
            engineId: Int = 0,
            keyword: String ?= null,
            post:String = "",
            isSearchResult: Boolean = false
        ): WebPage {
            val page = WebPage()
            val bundle = Bundle()
            bundle.putString("url", url)
            // The referer is stored only if it contains a non-whitespace character. For example, "
            // " is dropped and load() then passes "".
            if(referer.replace(Regex("\\s"), "").replace(Regex(" "), "").isNotEmpty()){
                bundle.putString("referer", referer)
            }
            bundle.putString("keyword", keyword)
            bundle.putInt("engineId", engineId)
            bundle.putBoolean("isSearchResult", isSearchResult)
            if(post.isNotEmpty()) bundle.putString("post", post)
            page.arguments = bundle
            return page
        }

        /**
         * Factory for raw content. If type is null, getString("mimeType") returns null and load()
         * treats the page as an ordinary URL load.
         */
        fun create(
            url: String,
            referer: String,
            type: String?,
            encoding: String?,
            isSearchResult: Boolean = false
        ): WebPage {
            val page = WebPage()
            val bundle = Bundle()
            bundle.putString("url", url)
            if(referer.replace(Regex("\\s"), "").replace(Regex(" "), "").isNotEmpty()){
                bundle.putString("referer", referer)
            }

            bundle.putString("mimeType", type)
            bundle.putString("encoding", encoding)
            bundle.putBoolean("isSearchResult", isSearchResult)
            page.arguments = bundle
            return page
        }

        /**
         * Factory that carries a header colour and the translation flag. onNewUrl uses it so that
         * same-site links open with the same colour. A colour of 0 is not stored, and
         * onCreateView's default of 0 then stands for "none".
         */
        fun create(
            url: String,
            referer: String,
            headColor: Int,
            fanyi: Boolean,
            isSearchResult: Boolean = false
        ): WebPage {
            val page = WebPage()
            val bundle = Bundle()
            bundle.putString("url", url)
            if(referer.replace(Regex("\\s"), "").replace(Regex(" "), "").isNotEmpty()){
                bundle.putString("referer", referer)
            }
            if(headColor != 0){
                bundle.putInt("HEADCOLOR", headColor)
            }

            bundle.putBoolean("翻译", fanyi)
            bundle.putBoolean("isSearchResult", isSearchResult)
            page.arguments = bundle
            return page
        }

        //空白页面，网页初始化完成后回调
        fun create(
            isSearchResult: Boolean = false,
            callback: (WebKt) -> Unit
        ): WebPage {
            val page = WebPage()
            page.initWebCompleteCallback = callback
            val bundle = Bundle()
            bundle.putBoolean("isSearchResult", isSearchResult)
            page.arguments = bundle
            page.requireArguments().putString("url", "")
            return page
        }

        /**
         * Handles the buttons of the secure-tips overlay. With back, it only switches to the
         * previous tab when one exists at a lower index. Otherwise it optionally remembers the
         * site, sets notANTips so checkSecureTips and showContentSecureTips skip this engine, and
         * removes the overlay from mFrame.
         */
        fun onSecureTipsConfirm(
            url: String?,
            web: WebKt,
            page: WebPage,
            mSecureTipsView: ComposeView?,
            remember: Boolean,
            back: Boolean
        ) {
            // On back, switches to the page before the current one (only if one exists).
            if (back){
                // 切换到上一个标签页
                App.withWebPage { val browser = this
                    val pager = browser.tabManager
                    if (pager != null && pager.currentIndex > 0) {
                        pager.showFragment(pager.currentIndex - 1)
                    }
                }
            }else{
                if (remember){
                    // The row is inserted only when none exists yet for this key, so confirming
                    // twice stores one record. url is required here (url!!) when remember is true.
                    if (LitePal.where("hosturl=?", url).count(YiChangTiShiBMD::class.java) == 0){
                        val bmd = YiChangTiShiBMD()
                        bmd.hosturl = url!!
                        // Falls back to PAGE_NAME when the engine reports no title.
                        bmd.name = web.getTitle() ?: page.PAGE_NAME
                        bmd.time = System.currentTimeMillis()
                        bmd.save()
                    }
                }
                web.webData.notANTips = true
                web.webData.webex = false
                page.mFrame?.removeView(mSecureTipsView)
            }
        }

        /**
         * Tears down and rebuilds the page's view tree. It returns early if onCreateView has not
         * yet created mRoot. The old engine is killed and the first-load flag cleared, so the
         * caller (load, reload, onReload, 上屏后补加载) must submit a request afterwards.
         */
        @JvmStatic fun setupView(page: WebPage , activity : AppCompatActivity){
            if (!page::mRoot.isInitialized) return
            val root = page.mRoot

            root.removeAllViews()

            // Cleared because its views went with removeAllViews; 装搜索引擎条 at the end rebuilds it.
            page.搜索条 = null

            page.mSwipe?.apply {
                removeAllViews()
                page.mSwipe = null
            }

            page.mFrame?.apply {
                removeAllViews()
                page.mFrame = null
            }

            // Only an engine still held in mWeb is killed here; 确保火狐引擎 and 释放火狐引擎 null it first
            // after killing it themselves.
            page.mWeb?.apply {
                onKill()
                page.已提交首次加载 = false
            }

            val hv = page.mStateBarView
            if(hv == null){
                page.mStateBarView = FvStateBar(activity)
                page.mStateBarView!!.id = R.id.statebar

                // A header colour of 0 means none was given, so the theme's back colour is used
                // instead.
                if(page.PAGE_COLOR_HEADER != 0 ){
                    page.mStateBarView!!.setBackgroundColor(page.PAGE_COLOR_HEADER)
                }else{
                    page.mStateBarView!!.setBackgroundColor(App.getColor(R.color.back))
                }
                root.addView(page.mStateBarView)
            }else if(hv.parent == null){
                root.addView(page.mStateBarView)
            }

            //设置网页
            page.ininWeb()

            // A new frame each time. The engine fills it, and the frame (or the swipe layout
            // wrapping it) is placed below the view with id R.id.statebar.
            page.mFrame = FrameLayout(activity)
            page.mFrame!!.addView(page.mWeb as View)
            (page.mWeb as View).layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            page.mFrame!!.id = R.id.frame
            // The setting is read on each rebuild, so toggling it takes effect at the next
            // setupView.
            if(AppSettings.downRefreshEnabled){
                page.mSwipe = MySwipeRefreshLayout(activity)
                // Pull-to-refresh goes to onReload, which itself rebuilds through initView.
                page.mSwipe!!.setOnRefreshListener { page.onReload() }
                page.mSwipe!!.id = R.id.swipe
                page.mSwipe!!.addView(page.mFrame)
                page.mSwipe!!.isEnabled = true
                root.addView(page.mSwipe , RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT )
                (page.mSwipe!!.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW , R.id.statebar)
            }else{
                root.addView(page.mFrame, RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT)
                (page.mFrame!!.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW , R.id.statebar)
            }
            page.装搜索引擎条()
        }

        /**
         * An empty post body becomes null so load() issues a plain loadUrl with no body.
         */
        private fun loadSearchEngineUrl(page: WebPage , enginess: 网页搜索通道){
            val u = enginess.url
            val p = enginess.post
            page.load(u, "", if (p.isEmpty()) null else p)
        }

        /**
         * Skips a URL already in the list (exact match). An empty name is replaced by the text
         * after the last "/" with any query cut off, or by PAGE_NAME when that yields null; for
         * example ".../v/clip.mp4?t=1" becomes "clip.mp4".
         */
        fun addVideoItem(videos: ArrayList<ListItem>, page: WebPage, url: String, name: String) {
            for (li in videos) {
                if (li.url == url) {
                    return
                }
            }
            val li = ListItem().apply {
                this.url = url
                this.name = name
            }
            if (li.name == "") {
                val clean = (if (li.url.contains("?")) li.url.textBefore("?") else li.url)!!
                li.name = clean.textAfterLast("/") ?: page.PAGE_NAME
            }
            videos.add(li)
        }

        //检查脚本安装
        fun checkScriptInstall(page: WebPage , html: String){
            if (html.contains("==UserScript==" , true)){
                page.createTipsTextView()
                page.mTipsView?.show(
                    object : CountdownView.CountdownListener {
                        override fun close() {
                            if (page.mTipsView != null){
                                page.mRoot.removeView(page.mTipsView)
                                page.mTipsView = null
                            }
                        }
                        override fun onClick(id: Int, isRecord: Boolean) {
                            if (id == 0){
                                try{
                                    ScriptLoader.loadScript(page.getUrl())
                                }catch (e:Exception){
                                    DialogUtils2.showMessage(e.toString())
                                }
                            }
                        }
                    }
                    ,App.getString2(R.string.疑是脚本安装)
                    ,App.getString2(R.string.安装)
                    ,App.getString2(R.string.取消))
            }
        }

        /**
         * Uses showAllowingStateLoss so the dialog can be shown even after the activity has saved
         * its state.
         */
        fun showVideoDialog(page: WebPage, urls: ArrayList<ListItem>, activity: AppCompatActivity){
            WpShiPingLieBiaoChuangKou.create(page.PAGE_NAME , page.PAGE_SIGN!! , page.getUrl(), urls)
                .showAllowingStateLoss(activity.supportFragmentManager, null)
        }

        /**
         * Runs on the list thread (see sendSign) and reads mWeb with !!. "html/video" resources
         * are expanded through UrlUtils.parseAudioOrVideoUrl. Plain "video" resources use their
         * file type as the name, which is non-empty, so addVideoItem keeps it. The dialog appears
         * only when at least one item was found.
         */
        private fun collectVideos(page: WebPage) {
            val videos = ArrayList<ListItem>()
            for (r in page.mWeb!!.webData.getResList()) {
                if (r.fileType.startsWith("html/video")) {
                    UrlUtils.parseAudioOrVideoUrl(r.url) { u, name ->
                         addVideoItem(videos, page, u!!, name ?: "")
                    }
                }
                else if (r.fileType.startsWith("video")) {
                    addVideoItem(videos, page, r.url, r.fileType)
                }
            }
            if (videos.size > 0) {
                App.withActivity {
                    showVideoDialog(page, videos, this)
                }
            }
        }

        // 网页异常提示：已记录的站点不再提示
        private fun checkSecureTips(page: WebPage) {
            // Skips the check when the overlay is already attached or the user has dismissed it
            // for this engine.
            if (page.mSecureTipeView?.parent != null) return
            if (page.mWeb?.webData?.notANTips == true) return

            val webEx = page.mWeb ?: return

            var host: String? = null
            val url = webEx.getUrl() ?: page.PAGE_URL
            if (!url.isNullOrEmpty()){
                host = url.textAfter("://")
                val sub = host.textBefore("/")
                if (!sub.isNullOrEmpty() && sub.replace(Regex("\\s"), "").replace(Regex(" "), "").isNotEmpty())
                    host = sub
            }
            val key = host ?: webEx.webData.url

            if (LitePal.where("hosturl=?", key).count(YiChangTiShiBMD::class.java) > 0) return
            // The ComposeView is built once and reused. Being clickable, it takes touches meant
            // for the web view beneath it while shown.
            if (page.mSecureTipeView == null) {
                page.mSecureTipeView = ComposeView(page.ctx).apply {
                    isClickable = true
                    setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    setContent {
                        composeSecureTips(
                            webEx,
                            key,
                            page,
                            this
                        )
                    }
                }
            }
            page.mFrame?.addView(page.mSecureTipeView!! , ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT)
        }

        /**
         * Each flag is taken once through remember, so the overlay keeps showing what was true
         * when it was first composed. bigIframe needs iframeSize ≥ 0.6, so 0.5 gives false. back
         * needs jumpNumber ≥ 2.
         */
        @Composable
        fun composeSecureTips(
            web: WebKt,
            url : String?,
            page: WebPage,
            mSecureTipsView: ComposeView,
        ){
            val webUrl = web.webData.url
            val mNotANTips = remember { mutableStateOf(web.webData.tnn) }.value
            val bigIframe = remember { mutableStateOf(web.webData.iframeSize) }.value >= 0.6f
            val notCNIP = remember { mutableStateOf(web.webData.isNotCnIP) }.value
            val back = remember { mutableStateOf(web.webData.jumpNumber) }.value >= 2
            //http 链接中，提示是否安全界面
            WebCheckTipsView(
                webUrl,
                bigIframe,
                notCNIP,
                back,
                mNotANTips
            ) { record: Boolean, goBack: Boolean ->
                onSecureTipsConfirm(url, web, page, mSecureTipsView, record, goBack)
            }
        }
    }

    // 在页面底部创建提示条
    fun createTipsTextView() {
        if (mTipsView == null) {
            val view = CountdownView(context!!)
            mTipsView = view
            view.id = R.id.openappTipsView
            mRoot.addView(mTipsView)
            val params = mTipsView?.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            if (AppSettings.navbarLandscape) {
                params.setMargins(0, 0, 0, App.getDimensionPx(R.dimen.navHeight))
            }
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Arguments take precedence over a saved state bundle when present. onSaveInstanceState
        // stores only "pagesign".
        val bundle = arguments ?: savedInstanceState
        PAGE_KEYWORD = bundle?.getString("keyword") ?: ""
        PAGE_URL = bundle?.getString("url") ?: ""
        PAGE_COLOR_HEADER = bundle?.getInt("HEADCOLOR" , 0) ?: 0

        PAGE_ENGINE = bundle?.getInt("engineId") ?: 0
        // Starts at 20, the same offset onProgressChanged adds, so the bar never shows below 20.
        PAGE_PROGRESS = 20
        autoFanyi = bundle?.getBoolean("翻译") ?: false

        mRoot = RelativeLayout(inflater.context)
        mRoot.setBackgroundColor(App.getColor(R.color.back))
        initView()
        return mRoot
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the sign is saved; the other PAGE_* fields are rebuilt from the arguments.
        outState.putString("pagesign", PAGE_SIGN)
        super.onSaveInstanceState(outState)
    }

    /**
     * When a Gecko page leaves the screen, the engine is kept (only paused) if the browser's
     * current page is a LocalPage or 应保留火狐父引擎 says so. Otherwise it is released entirely, keeping
     * its URL in PAGE_URL so 上屏后补加载 can load it again.
     */
    override fun onPause() {
        super.onPause()
        if (是火狐页() && !是前台页()) {
            val top = App.instance.webPage?.currentPage
            if (top is LocalPage || 应保留火狐父引擎(mWeb)) {
                mWeb?.onPause()
            } else {
                释放火狐引擎()
            }
        } else {
            mWeb?.onPause()
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart and onResume both call this. It is idempotent because a second call finds the
        // first request already submitted.
        上屏后补加载()
    }

    override fun onResume() {
        super.onResume()
        上屏后补加载()
    }

    /**
     * mRoot stays initialised, so a later 上屏后补加载 can rebuild the page through initView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mRoot.removeAllViews()
        mSwipe?.removeAllViews()
        mFrame?.removeAllViews()
        mWeb?.onKill()
        mWeb = null
        已提交首次加载 = false
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus changes are passed on only when the engine is an android WebView.
        if(mWeb != null && mWeb is WebView){
            (mWeb as WebView).onWindowFocusChanged(hasFocus)
        }
    }

    /**
     * The current URL is kept only when there is back history and it starts with "http". For
     * example, a first page with no history reloads through load(), from PAGE_URL or the
     * arguments. Translation is switched off before the request.
     */
    override fun onReload() {
        super.onReload()
        if(mDebugView != null){
            WebUtils.closeElementDebugTools(this)
        }
        val curUrl = if (canGoBack()) getUrl() else ""
        initView()
        mWeb?.onResume()
        mWeb?.config?.enableFanyi = false
        mWeb?.config?.enableAutoFanyi = false

        if (curUrl.startsWith("http")) {
            load(curUrl, "")
        } else {
            load()
        }
    }

    /**
     * Uses canHistoryBack rather than canGoBack. The search bar refresh is posted to the root, so
     * it runs after this call returns.
     */
    override fun goBack(): Boolean{
        val web = mWeb ?: return false
        if (!web.canHistoryBack()) {
            return false
        }
        web.goBack()
        mRoot.post { 刷新搜索引擎条() }
        return true
    }

    override fun goForward(): Boolean{
        if(!canGoForward()) return false
        mWeb?.goForward()
        mRoot.post { 刷新搜索引擎条() }
        return true
    }

    /**
     * PAGE_URL is set after the rebuild and before load(), which then prefers it over the "url"
     * argument.
     */
    fun reload(url: String){
        if(mDebugView != null){
            WebUtils.closeElementDebugTools(this)
        }
        initView()
        mWeb?.onResume()
        PAGE_URL = url
        load()
    }

    fun setUa(ua: String){
        mWeb?.setUa(ua)
    }

    fun getUa(): String{
        // With no engine, the template produces the text "null".
        return "${mWeb?.getUa()}"
    }

    /**
     * The engine's URL when it is non-empty; otherwise the last URL the page recorded.
     */
    fun getUrl(): String{
        val u = mWeb?.getUrl()
        val ret = if(u.isNullOrEmpty()) "" else u
        return if (ret.isEmpty()) PAGE_URL else ret
    }

    fun getTitle(): String{
        return mWeb?.getTitle() ?: ""
    }

    fun openElementDebugMode(b: Boolean) {
        evListener?.openElementDebugMode(b)
    }

    /**
     * Null when there is no engine; an engine that reports no URL is queried with "".
     */
    fun getRunScriptList(): List<WebScriptPutState>?{
        val sign = mWeb?.pageSign ?: return null
        val u = mWeb?.getUrl() ?: ""
        return WebUtils.getScriptList(sign, u)
    }

    fun getAdblockList(): List<WebResItem>?{
        return mWeb?.webData?.getAdblockCompleteData()
    }

    fun putScript(item: WebScriptItem){
        WebUtils.putScript(mWeb ?: return, item) {}
    }

    fun showContentSecureTips() {
        if (mSecureTipeView?.parent != null) {
            return
        }
        if (mWeb?.webData?.notANTips == true) {
            return
        }
        App.runOnUi { checkSecureTips(this) }
    }

    fun showScriptInstallTips() {
        // Fetches the HTML only when exactly one resource has been loaded, then checks it for a
        // user-script header.
        if (mWeb?.webData?.getResList()?.size == 1) {
            mWeb?.getHtml {
                checkScriptInstall(this, it)
            }
        }
    }

    override fun addBookmark() {
        BookmarkUtils.addBookmarkToRoot(App.getString2(R.string.添加书签), getTitle(), getUrl()) { bookmark ->
            if (bookmark != null) {
                App.toastRes(R.string.已添加)
            } else {
                App.toastRes(R.string.失败)
            }
        }
    }

    override fun canGoBack(): Boolean = mWeb?.canGoBack() == true

    override fun canGoForward(): Boolean = mWeb?.canGoForward() == true

    /**
     * "script_menu" and "logcat" serialise engine data. "images" lists resources whose extension
     * is png, jpg or gif, named by the last path segment without its query. Any other sign goes to
     * Page.
     */
    override fun getPageContent(sign: String): String? {
        return when (sign) {
            "script_menu"-> {
                mWeb?.webData?.script_menu.toString()
            }
            "logcat" ->{
                Gson().toJson(mWeb?.webData?.getResList())
            }
            "images" ->{
                val arrlist: ArrayList<OItem> = ArrayList()
                mWeb?.webData?.getResList()?.forEach { r ->
                    val suffix = UrlUtils.getExtension(r.url)
                    suffix?.apply {
                        when(this){
                            "png","jpg","gif" ->{
                                val link = (if(r.url.contains("?")) r.url.textBefore("?") else r.url)!!
                                val n = link.textAfterLast("/")
                                arrlist.add(OItem(n , r.url))
                            }
                            else -> Unit
                        }
                    }
                }
                GsonUtils.toJson(arrlist)
            }
            else -> super.getPageContent(sign)
        }
    }

    override fun getPar(name: String, data: JianLeiApi?): Any?{
        val out = when(name){
            "源码" , "code" ->{
                var html = ""

                if(mWeb == null) {
                    return ""
                }

                // Blocks the calling thread until getHtml calls back or 10 seconds pass. On
                // timeout or interruption it returns whatever html holds, which is "" if no
                // callback came.
                val countDownLatch = CountDownLatch(1)
                mWeb!!.getHtml {
                    html = it
                    countDownLatch.countDown()
                }
                try {
                    countDownLatch.await(10, TimeUnit.SECONDS)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                html
            }
            else -> super.getPar(name, data)
        }
        return out
    }

    /**
     * Asynchronous form. "cookie" returns "" in no-record mode; otherwise it returns
     * CookieManager's cookie for the current URL, with null turned into "". Other signs reuse the
     * synchronous getPageContent.
     */
    override fun getPageContent(sign: String , back : (String) -> Unit){
        when (sign) {
            "源码","code"->{
                mWeb?.getHtml(back)
            }
            "cookie"->{
                if(AppSettings.noRecordMode){
                    back.invoke("")
                    return
                }
                val u = getUrl()
                back.invoke(CookieManager.getInstance().getCookie(u) ?: "")
            }
            else -> back.invoke((getPageContent(sign) ?: ""))
        }
    }

    fun listtoRepeatAdd(list: ArrayList<String>, str: String) {
    }

    override fun sendSign(sign: String) {
        when (sign) {
            "showVidoes" -> {
                // Collection runs on the list thread; collectVideos then shows its dialog through
                // App.withActivity.
                App.runOnListThread { collectVideos(this) }
            }
            else -> {
                super.sendSign(sign)
            }
        }
    }

    //如果 没有加载页面，请 重新加载；如果已经加载了页面，则不操作。
    override fun 上屏后补加载() {
        // Does nothing unless the page is on screen. A missing engine is rebuilt only if the root
        // exists. A load is submitted only when 尚未提交首次加载 holds, and the engine is resumed on every
        // call.
        if (!是前台页()) {
            return
        }
        App.instance.webPage?.currentFragment?.updateNavState()
        if (mWeb == null) {
            if (!::mRoot.isInitialized) return
            initView()
        }
        if (尚未提交首次加载()) {
            load()
        }
        mWeb?.onResume()
    }

    /**
     * While the search bar covers the top, the state bar uses the theme's back colour. Afterwards
     * it restores the colour the page provided, using back when that is 0, though
     * PAGE_COLOR_HEADER then holds 0.
     */
    fun 同步搜索条顶栏色(条可见: Boolean) {
        if (条可见) {
            val back = App.getColor(R.color.back)
            mStateBarView?.setBackgroundColor(back)
            PAGE_COLOR_HEADER = back
        } else {
            mStateBarView?.setBackgroundColor(页头色.takeIf { it != 0 } ?: App.getColor(R.color.back))
            PAGE_COLOR_HEADER = 页头色
        }
        App.withWebPage { showPage(this@WebPage) }
    }

    /**
     * Returns false without a root or when Gecko is not configured. A live Gecko engine is just
     * resumed. Otherwise the old engine is killed (errors ignored) and detached, the page rebuilt
     * and loaded, and the result is whether the new engine passes 是未关闭Gecko页.
     */
    fun 确保火狐引擎(): Boolean {
        if (!::mRoot.isInitialized || !是火狐页()) return false
        if (是未关闭Gecko页(mWeb)) {
            mWeb?.onResume()
            return true
        }
        mWeb?.let { web ->
            runCatching { web.onKill() }
            mFrame?.removeAllViews()
            mWeb = null
        }
        initView()
        load()
        mWeb?.onResume()
        return 是未关闭Gecko页(mWeb)
    }

    /**
     * Keeps the engine's URL in PAGE_URL unless it is empty or "about:blank", so the next load()
     * reopens the same page. Only the engine is dropped; the root and state bar stay.
     */
    fun 释放火狐引擎() {
        val web = mWeb ?: return
        if (!是火狐页()) return
        val u = web.getUrl()
        if (u.isNotEmpty() && u != "about:blank") {
            PAGE_URL = u
        }
        web.onKill()
        mFrame?.removeAllViews()
        mWeb = null
        已提交首次加载 = false
    }
}

//WebPageEvents 浏览器事件监听器，将事件分发到 WebPage

class WebPageEvents(private val page: WebPage) : WebEvent() {

    //页头色、页底色变化
    override fun colorChanged(type: Int, color: Int) {
        // Type 0 is the header colour and type 1 the bottom colour. The header colour is always
        // saved in 页头色, but while the search bar covers the top it is not applied, and the early
        // return also skips showPage. 同步搜索条顶栏色 applies it later.
        App.withWebPage { val browser = this
            when (type) {
                0 -> {
                    page.页头色 = color
                    //搜索条覆盖中时不改顶栏色
                    if (page.搜索条?.覆盖中() == true) {
                        return@withWebPage
                    }
                    page.mStateBarView!!.setBackgroundColor(color)
                    page.PAGE_COLOR_HEADER = color
                }
                1 -> {
                    page.PAGE_COLOR_BOTTOM = color
                }
            }
            browser.showPage(page)
        }
    }

    override fun onFinished(webView: View?, url: String?) {
        // initViewFinished runs at once; the rest is posted to the UI thread.
        page.initViewFinished()
        App.runOnUi {
            try{
                page.mSwipe?.isRefreshing = false

                page.PAGE_URL = url ?: ""
                page.刷新搜索引擎条()

                val title = page.mWeb?.getTitle() ?: ""
                page.urlLoadTime = System.currentTimeMillis()

                // History is recorded only for a title longer than one character, a page whose
                // config is not invisible, and no-record mode off. Title and URL are read here on
                // the UI thread before the write moves to a secondary thread.
                if (title.length > 1 && !page.mWeb!!.config.invisible && !AppSettings.noRecordMode) {
                    val pageTitle: String = page.getTitle()
                    val pageUrl = page.getUrl()
                    App.runOnSecondaryThread {
                        DataUtils.addHistory(pageTitle, pageUrl)
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
            }

            // Runs even when the block above threw, so the browser still refreshes the page.
            App.withWebPage { this.showPage(page) }
        }
    }

    //拦截资源数量改变
    override fun onInterceptAdSizeChange(size: Int) {
        page.PAGE_AD_SIZE = size
        App.withWebPage { showPage(page) }
    }

    override fun onLoadBodyEnd() {
        // The notifier is read before the task is posted, and each event is dispatched off the
        // calling thread.
        val events = App.getSettings().notifier
        App.runOnSecondaryThread { events.dispatchEvent("加载到内容", page) }
    }

    override fun onLoadComplete() {
        page.initViewFinished()
    }

    override fun onLoadRes(url: String): Boolean {
        App.getSettings().notifier.dispatchEvent("开始加载资源", page, url)
        return false
    }

    override fun onLoadResEnd(resItem: WebResItem, requestHeaders: Map<String, String>?) {
        // Only video or audio/x-mpegurl resources are sniffed, and only with the floating-window
        // setting on.
        if((resItem.fileType.startsWith("video/") || resItem.fileType == "audio/x-mpegurl") && AppSettings.floatingWindowEnabled){
            val url = resItem.url
            // 跳过 flac、mp3、m4a 音频
            val skip = !UrlUtils.isVideoExtension(UrlUtils.getExtension(url)) && arrayOf(
                "flac" , "mp3" , "m4a"
            ).any { it.equals(UrlUtils.getExtension(url), true) }

            if (!skip) {
                UrlUtils.parseVideoUrl(resItem.url) { s, _ ->
                    App.withActivity {
                        SniffTips.show(page.PAGE_NAME, s, requestHeaders)
                        page.mWeb?.parserMedia()
                    }
                }
            }
        }
        // This event is sent for every finished resource, whether or not it was sniffed.
        val events = App.getSettings().notifier
        val resUrl = resItem.url
        val fileType = resItem.fileType
        App.runOnSecondaryThread { events.dispatchEvent("加载到资源", page, resUrl, fileType) }
    }

    override fun onLoadStart() {
        val events = App.getSettings().notifier
        App.runOnSecondaryThread { events.dispatchEvent("加载开始", page) }
    }

    override fun onNewUrl(webView: View?, url: String, referer: String): Boolean {
        //页头色不为0且同站点时，在新页面中打开
        if(page.PAGE_COLOR_HEADER != 0 && UrlUtils.getHost(url) == UrlUtils.getHost(page.PAGE_URL)){
            if(!ScriptLoader.handleUserScript(url)) {
                App.withWebPage {
                    this.openPage(
                        WebPage.create(url, referer, page.PAGE_COLOR_HEADER, page.mWeb?.config?.enableFanyi ?: false),
                        false,
                        false
                    )
                }
            }
        }else{
            UrlRouter.openLink(url, referer, false, false, page.mWeb?.config?.enableFanyi ?: false, false, 0)
        }
        return true
    }

    override fun onOpenThireApp(url: String) {
        App.withActivity {
            // The prompt appears only when WebUtils.openThirdUrl calls back. OpenAppTipsCallback
            // then handles the buttons.
            WebUtils.openThirdUrl(page.getUrl(), url) {
                page.createTipsTextView()
                page.mTipsView?.show(OpenAppTipsCallback(page, url), "请求打开APP", "打开", "拒绝")
            }
        }
    }

    override fun onProgressChanged(webView: View?, progress: Int) {
        // Engine progress p maps to p + 20 up to 90 and to 100 above that; for example 50 gives 70
        // and 95 gives 100. A repeat of the current value returns early, so no duplicate update or
        // event is sent.
        if(page.PAGE_PROGRESS == (if (progress > 90) 100 else progress + 20)) return
        if(progress >90){
            page.PAGE_PROGRESS = 100
            App.withActivity { page.mSwipe?.isRefreshing = false }
        }else{
            page.PAGE_PROGRESS = progress + 20
        }
        page.upProgress(page.PAGE_PROGRESS)
        val events = App.getSettings().notifier
        val current = page.PAGE_PROGRESS
        App.runOnSecondaryThread { events.dispatchEvent("加载进度改变", page, current) }
    }

    override fun onReceivedTitle(title: String, url: String?) {
        page.PAGE_NAME = title
        // Falls back from the given URL to webData.url, then to "".
        page.PAGE_URL = url ?: page.mWeb?.webData?.url ?: ""
        App.withWebPage { showPage(page) }
        page.mWeb?.onSecureCheck(title)
        page.刷新搜索引擎条()
    }

    override fun openAdblockMode(b: Boolean) {
        App.withActivity { val activity = this
            if (b) {
                // Turning on: if openElementHide reports failure, a toast says loading is
                // unfinished. Otherwise the adblock view is shown and the button state updated.
                // Turning off closes element hiding.
                if (!page.mWeb!!.openElementHide()) {
                    App.toastRes(R.string.未加载完毕)
                } else {
                    WebUtils.showAdblockView(activity, page)
                    page.mWeb!!.openElementHide()
                    page.mDebugView?.setElementSelectButtonState(b)
                }
            } else {
                page.mWeb?.closeElementHide()
            }
        }
    }

    //打开调试模式，如果是打开则传递true，如果是关闭则传递false
    override fun openElementDebugMode(b: Boolean) {
        // Same shape as openAdblockMode, but with the debug view. Turning off also goes through
        // closeElementHide.
        App.withActivity { val activity = this
            if (!b) {
                page.mWeb?.closeElementHide()
            } else {
                if (!page.mWeb!!.openElementDebug()) {
                    App.toastRes(R.string.未加载完毕)
                } else {
                    WebUtils.showDebugView(activity, page)
                    page.mWeb!!.openElementDebug()
                    page.mDebugView?.setElementSelectButtonState(b)
                }
            }
        }
    }

    /**
     * Any scroll disables pull-to-refresh, and scrollToTop turns it back on, so the gesture works
     * only at the top of the page.
     */
    override fun scroll(contentHeight: Float, curPosition: Float) {
        page.mSwipe?.isEnabled = false
    }

    override fun scrollToTop() {
        page.mSwipe?.isEnabled = true
    }

    override fun 显示页面异常窗口() {
        page.showContentSecureTips()
    }
}

//打开第三方应用提示框的回调

class OpenAppTipsCallback(private val page: WebPage, private val url: String) : CountdownView.CountdownListener {

    /**
     * Closing without choosing only removes the bar.
     */
    override fun close() {
        if(page.mTipsView != null){
            page.mRoot.removeView(page.mTipsView)
            page.mTipsView = null
        }
    }

    /**
     * Id 0 adds the current page's host to WebUtils.nWhileLink (null when the page has no URL),
     * then opens url with ACTION_VIEW if it has at least 5 characters. A launch failure, such as
     * no app to handle it, is only printed. Id 1 sets WebUtils.banLink. For any id the bar is
     * removed afterwards.
     */
    override fun onClick(id: Int, isRecord: Boolean) {
        when(id){
            0 ->{
                // 记录当前页面的域名
                val pageUrl = page.getUrl()
                var host: String? = null
                if (pageUrl.isNotEmpty()) {
                    host = pageUrl.textAfter("://")
                    val sub = host.textBefore("/")
                    if (!sub.isNullOrEmpty() && sub.replace(Regex("\\s"), "").replace(Regex(" "), "").isNotEmpty()) {
                        host = sub
                    }
                }
                WebUtils.nWhileLink.add(host)
                App.withActivity { val activity = this
                    try {
                        if (url.length >= 5) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            activity.startActivity(intent)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            1 ->{
                WebUtils.banLink = true
            }
        }

        if(page.mTipsView != null){
            page.mRoot.removeView(page.mTipsView)
            page.mTipsView = null
        }
    }
}
