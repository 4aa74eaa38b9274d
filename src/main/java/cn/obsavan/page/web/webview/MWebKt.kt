/*
 * A WebView subclass that acts as one browser page. It applies per-page WebConfigItem settings,
 * keeps load state in webData, and sends most page hooks to the WebKt interface defaults. Every
 * load entry point (loadUrl, loadData, reload, the extension hint) records the URL in webData and
 * calls onStart. The first onStart runs ininSetting, which attaches the clients, the JavaScript
 * bridges, and the touch, long-click and download listeners. Long-press shows a menu chosen by the
 * hit-test type, and a bridge call can briefly replace long-press with a synthetic tap for text
 * selection. Top-level helpers at the end build download requests and drive that selection tap.
 */
package cn.obsavan.page.web.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.webkit.WebSettingsCompat

import app.files.CommonUtils
import app.files.TapGesture
import app.settings.AppSettings
import app.settings.SetupPrefs

import cn.wellalix.page.web.MVueChromeClient
import cn.wellalix.page.web.MVueClient
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.page.web.c.WebMx
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.WebLoadData
import cn.obsavan.page.web.WebUtils
import cn.obsavan.page.web.cf.OnElementToolsListener
import cn.obsavan.page.web.script.WebYyScriptApi
import cn.nr19.browser.core.playback.PlaybackMonitor
import cn.nr19.jian.`object`.EON
import cn.nr19.mbrowser.view.main.pageview.web.c.WebEvent

/**
 * The listener passed in becomes nEventListener, and pageSign is later used to name a per-page
 * JavaScript interface. The layout constructor passes an empty sign and a fresh WebEvent.
 */
@SuppressLint("ViewConstructor", "RequiresFeature")
open class MWebKt(context: Context, listener: WebEvent, pageSign: String):WebView(context), WebKt {
    /** The form a layout inflates (m_strens_web_layout); the page that inflates it sets nEventListener. */
    constructor(context: Context, attrs: android.util.AttributeSet?) : this(context, WebEvent(), "")

    /**
     * When true, the long-click listener consumes the press without showing any menu.
     */
    override var enableElementTools=false

    override var pageSign: String=""
    override var ctx: Context=context
    /**
     * These three fields are filled asynchronously by the requestFocusNodeHref callback during a
     * long-press, from the url, src and title keys of the message data.
     */
    override var nLckUrl:String? = null
    override var nLckSrc:String? = null
    override var nLckTitle:String? = null

    override var getHtmlListener: ((String) -> Unit)?=null

    override var nEventListener: WebEvent?=null// 相关事件监听

    override var elementToolsListener: OnElementToolsListener?=null// 元素工具监听

    /**
     * The last recorded touch-down point; runSelectTextCheck reads it as the position for its
     * synthetic tap.
     */
    override var nDownY:Float = 0f
    override var nDownX:Float = 0f

    override var config: WebConfigItem = WebConfigItem()
    override var webData: WebLoadData = WebLoadData()

    override var isUserTouching:Boolean = false// 是否处于触摸状态
    override var nSelectTextAction: ActionMode? = null// 选择文本的动作窗口

    /**
     * Creation time in milliseconds, set once in init.
     */
    var time =0L

    init {
        this.pageSign=pageSign
        this.ctx=context
        this.nEventListener=listener
        this.time=System.currentTimeMillis()

        // Force-dark is only configured when AppData.isFirstRun. WebSettingsCompat throws when the
        // WebView does not support the feature, so failures are caught and construction continues.
        if(AppData.isFirstRun) {
            try {
                WebSettingsCompat.setForceDarkStrategy(settings, WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING)
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        setBackgroundColor(App.getColor(R.color.back))

        // This captures the core's default user agent before ininConfig can override it, and
        // stores it both in AppData and in setup prefs.
        AppData.webViewCoreUa = settings.userAgentString.also {
            SetupPrefs.putSetupString("webviewcoreua", it)
        }

        overScrollMode = OVER_SCROLL_NEVER
    }

    // 销毁
    override fun destroy() {
        // Marking the page killed first makes runJavascriptAsync drop any script that is still
        // queued. The view is then detached from its parent before the WebView itself is
        // destroyed.
        webData.state = PageState.kill
        val parent = parent
        if (parent is ViewGroup) {
            parent.removeView(this)
        }
        stopLoading()

        settings.javaScriptEnabled = false
        clearHistory()
        clearAnimation()

        removeAllViews()
        super.destroy()
    }

    override fun onDraw(canvas: Canvas) {
        // Drawing is skipped only while a load is in progress, hideElementStr is non-empty and
        // fewer than 80 ms have passed since startLoadTime. For example, with a start time of 1000
        // a frame at 1050 is skipped, while a frame at 1090 draws.
        if (webData.startLoadTime != 0L && webData.state != PageState.complete) {
            if (webData.hideElementStr.isNotEmpty()) {
                if (System.currentTimeMillis() - webData.startLoadTime < 80) { // 加载初期短暂跳过绘制
                } else {
                    super.onDraw(canvas)
                }
            } else {
                super.onDraw(canvas)
            }
        } else {
            super.onDraw(canvas)
        }
    }

    @SuppressLint("SuspiciousIndentation")
    override fun canGoBack(): Boolean {
        // With touch-back disabled, callers see no back history at all. canHistoryBack reads the
        // real history and ignores this flag.
        if(!config.enableTouchBack){
            return false
        }
        return super.canGoBack()
    }

    @SuppressLint("SuspiciousIndentation")
    override fun canGoForward(): Boolean {
        if(!config.enableTouchBack){
            return false
        }
        return super.canGoForward()
    }

    /**
     * Reports WebView's own back history regardless of config.enableTouchBack.
     */
    override fun canHistoryBack(): Boolean {
        return super.canGoBack()
    }

    override fun checkIframe(){
        super<WebKt>.checkIframe()
    }

    //-------------扩展调用start

    override fun closeCopyAction() {
        super<WebKt>.closeCopyAction()
    }

    override fun closeElementDebug() {
        super<WebKt>.closeElementDebug()
    }

    override fun closeElementHide() {
        super<WebKt>.closeElementHide()
    }

    /**
     * The script is posted to the UI thread, and runJavascriptAsync discards it if the page is
     * killed or paused. Any result is ignored.
     */
    override fun evaluateJavascript(script: String) {
        App.runOnUi { runJavascriptAsync(this, script) }
    }

    override fun getCallbackListener(): WebEvent? {
        return super<WebKt>.getCallbackListener()
    }

    override fun getChildThread(block: () -> Unit) {
        super<WebKt>.getChildThread(block)
    }
    // 获取页面头部颜色
    override fun getHeadColor(rgb: Boolean, isWait: Boolean ) {
        super<WebKt>.getHeadColor(rgb,isWait)
    }
    override fun getHtml(callback: (String) -> Unit){
        super<WebKt>.getHtml(callback)
    }

    override fun getIP(callback: (String) -> Unit) {
        super<WebKt>.getIP(callback)
    }

    // 替换系统的长点击
    fun getLongClickListener(): OnLongClickListener? =
            OnLongClickListener { v: View? ->
                run {
                    if (enableElementTools) {
                        return@OnLongClickListener true
                    }
                    // requestFocusNodeHref fills this message's data and sends it to the target
                    // handler. The handler is bound to the current thread's looper, so the nLck
                    // fields update later, not before the menu code below runs.
                    val msg = Message()
                    msg.target = Handler(Handler.Callback {
                        nLckUrl = msg.data.getString("url")
                        nLckSrc = msg.data.getString("src")
                        nLckTitle = msg.data.getString("title")
                        false
                    })
                    requestFocusNodeHref(msg)
                    val type = hitTestResult?.type

                    // Returning false leaves these hit types to WebView's default long-press
                    // handling.
                    if (type == HitTestResult.UNKNOWN_TYPE || type == HitTestResult.GEO_TYPE) {
                        return@OnLongClickListener false
                    }

                    when (type) {
                        HitTestResult.SRC_ANCHOR_TYPE -> {
                            showMenu(App.getString2(R.string.新窗口打开),
                                App.getString2(R.string.后台打开),
                                App.getString2(R.string.自由复制),
                                App.getString2(R.string.复制链接),
                                App.getString2(R.string.审查元素),
                                App.getString2(R.string.页内查找)
                            )
                        }

                        HitTestResult.IMAGE_TYPE-> showMenu(
                            App.getString2(R.string.查看图片),
                            App.getString2(R.string.保存图片),
                            App.getString2(R.string.识别二维码),
                            App.getString2(R.string.页面图片管理),
                            App.getString2(R.string.分享图片),
                            App.getString2(R.string.复制图片地址),
                            App.getString2(R.string.标记为广告),
                            App.getString2(R.string.审查元素),
                            App.getString2(R.string.页内查找)
                        )

                        HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> showMenu(
                            App.getString2(R.string.新窗口打开),
                            App.getString2(R.string.后台打开),
                            App.getString2(R.string.复制链接),
                            App.getString2(R.string.查看图片),
                            App.getString2(R.string.分享图片),
                            App.getString2(R.string.保存图片),
                            App.getString2(R.string.识别二维码),
                            App.getString2(R.string.页面图片管理),
                            App.getString2(R.string.复制图片地址),
                            App.getString2(R.string.标记为广告),
                            App.getString2(R.string.审查元素),
                            App.getString2(R.string.页内查找)
                        )

                        else ->{
                            // Edit fields also return false, so the system text selection and
                            // paste handling stays available.
                            if (type == HitTestResult.EDIT_TEXT_TYPE) {
                                return@OnLongClickListener false
                            } else showMenu(
                                App.getString2(R.string.审查元素),
                                App.getString2(R.string.页内查找)
                            )
                        }
                    }
                }

                // Every path that shows a menu consumes the long-press.
                true
            }

    override fun getUa(): String = settings?.userAgentString ?: ""
    /**
     * Never returns null. If WebView reports no URL or throws, the URL stored in webData is used
     * instead.
     */
    override fun getUrl(): String {
        var getURL = ""
        try {
            val url = super.getUrl()
            if (url != null) {
                getURL=url
            }else{
                getURL=webData.url
            }
        }catch (e: Exception){
            getURL=webData.url
        }

        return getURL
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun ininConfig(item: WebConfigItem) {
        super<WebKt>.ininConfig(item)
        // Load mode 0 applies the full per-page config. Any other mode forces JavaScript on and
        // only applies a custom user agent.
        if (item.loadMode == 0) {
            if (AppSettings.hardwareAccelerated) {
                setLayerType(LAYER_TYPE_HARDWARE, null)
            }
            // PC mode takes precedence, so item.userAgent is ignored while it is on.
            if (config.enablePcMode) {
                settings.userAgentString = AppData.pcModeUa
            } else {
                val userAgent = item.userAgent
                if (!userAgent.isNullOrEmpty()) {
                    settings.userAgentString = NetRequestUtils.resolveUserAgent(userAgent)
                }
            }
            // Precedence is enableLoadCache, then invisible, then the default mode. An invisible
            // page with load cache enabled still uses LOAD_CACHE_ELSE_NETWORK.
            if (item.enableLoadCache) {
                settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            } else if (item.invisible) {
                settings.cacheMode = WebSettings.LOAD_NO_CACHE
            } else {
                settings.cacheMode = WebSettings.LOAD_DEFAULT
            }
            // 无痕模式下不接受 Cookie
            try {
                // In no-record mode, stored cookies are flushed and then new cookies are refused.
                // Any failure here is swallowed so the rest of the config still applies.
                val cookieManager = CookieManager.getInstance()
                val noRecord = AppSettings.noRecordMode
                if (noRecord) {
                    cookieManager.flush()
                }
                cookieManager.setAcceptCookie(!noRecord)
            } catch (e: Exception) {
            }
            // Third-party cookies are allowed only when the item enables them and the page is
            // neither in no-record mode nor invisible.
            val isPrivate = AppSettings.noRecordMode || item.invisible
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, item.enableThirdCookie && !isPrivate)
            settings.blockNetworkImage = item.enableNoPic
            settings.javaScriptEnabled = item.enableJavascript
        } else {
            settings.javaScriptEnabled = true
            val userAgent = item.userAgent
            if (!userAgent.isNullOrEmpty()) {
                settings.userAgentString = NetRequestUtils.resolveUserAgent(userAgent)
            }
        }
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.defaultTextEncodingName = "UTF-8"
        settings.allowContentAccess = true
        settings.allowFileAccess = true
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.mediaPlaybackRequiresUserGesture = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        isHorizontalScrollBarEnabled = false
        settings.setGeolocationEnabled(true)
        settings.setNeedInitialFocus(true)
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.defaultFixedFontSize = 16
        settings.defaultFontSize = 16
        settings.minimumFontSize = 10
        settings.textZoom = AppSettings.webTextSize
        settings.defaultTextEncodingName = "UTF-8"
        // 无痕或隐藏页面不保存本地数据
        val noStorage = item.loadMode == 0 && (AppSettings.noRecordMode || item.invisible)
        settings.databaseEnabled = !noStorage
        settings.domStorageEnabled = !noStorage
        settings.savePassword = !noStorage
        // The geolocation database lives under the app cache directory in a webcache folder.
        val geolocationPath = context.cacheDir.absolutePath + "/webcache"
        settings.setGeolocationDatabasePath(geolocationPath)
        settings.allowFileAccess = true
        isScrollbarFadingEnabled = false
    }

    /**
     * onStart runs on every load, so this flag makes ininSetting take effect only once per
     * instance.
     */
    var isInintSetup = false
    open fun ininSetting() {
        if (isInintSetup) return
        isInintSetup = true
        webViewClient = MVueClient(this)
        webChromeClient = MVueChromeClient(this)

        // The anonymous WebMx adds allowSelectTextMode to the bridge. With false it does nothing;
        // with true it removes the long-click listener and schedules startSelectTextDelay on the
        // main looper 1 ms later.
        webData.mWebMx= object : WebMx(this) {
            @SuppressLint("SuspiciousIndentation")
            @JavascriptInterface
            fun allowSelectTextMode(run:Boolean) {
                if(!run)return
                    this@MWebKt.setOnLongClickListener(null)
                    Handler(Looper.getMainLooper()).postDelayed({ startSelectTextDelay(this@MWebKt) }, 1)
            }
        }
        // One bridge object is registered under four names, so page scripts can reach it through
        // any of them.
        addJavascriptInterface(webData.mWebMx!!, "mbrowser")
        addJavascriptInterface(webData.mWebMx!!, "mx_browser_obj")
        addJavascriptInterface(webData.mWebMx!!, "webmx")
        addJavascriptInterface(webData.mWebMx!!, "via")

        // This per-page script API is named after pageSign; a sign of p1, for example, gives the
        // name ap1.
        addJavascriptInterface(WebYyScriptApi(this), "a${pageSign}")

        ininOnTouchListener(this)
        // 添加点长击事件

        setOnLongClickListener(getLongClickListener())
        // Each download is handed to startDownloadRequest together with the headers WebView
        // reports.
        setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            startDownloadRequest(this, url, userAgent, contentDisposition, mimeType, contentLength)
        }// 添加下载监听
    }

    // 初始化触摸监听
    @SuppressLint("ClickableViewAccessibility")
    override fun ininOnTouchListener(view:View) {
        super<WebKt>.ininOnTouchListener(view)
    }

    /**
     * This records the URL the view had before the load, or an empty string, and not a URL of the
     * data.
     */
    override fun loadData(data: String, mimeType: String?, encoding: String?){
        webData.url=url ?:""
        onStart()
        super.loadData(data, mimeType, encoding)
    }

    override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?){
        webData.url= baseUrl?:""
        onStart()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)}

    /**
     * javascript: URLs skip the bookkeeping and are evaluated directly. For other URLs, upUrl may
     * rewrite what is stored in webData.url, but the URL that is loaded is the original. Extension
     * hint URLs are diverted and never reach WebView.
     */
    override fun loadUrl(url: String) {
        if (!url.startsWith("javascript")) {
            if (载入扩展提示(url)) return

            webData.url=upUrl(url)
            onStart()
        }
        super.loadUrl(url)
    }

    override fun loadUrl(url: String, referer: String, post: String?) {

        if (!url.startsWith("javascript")) {
            if (载入扩展提示(url)) return

            webData.url=url
            onStart()

            if(referer.isNotEmpty() && post.isNullOrEmpty()){
                val extraHeaders =  HashMap<String, String>()
                extraHeaders["Referer"] = referer.trim()
                super.loadUrl(url, extraHeaders)
            } else if (!post.isNullOrEmpty()) {
                val byteArray = post.toByteArray(charset = Charsets.UTF_8)
                super.postUrl(url, byteArray)
            } else {
                super.loadUrl(url)
            }
        }else{
            super.loadUrl(url)
        }

    }

    override fun onChangeActionContent(mode:ActionMode) {
        super<WebKt>.onChangeActionContent(mode)
    }

    override  fun onCheckEnd(i:Int) {
        super<WebKt>.onCheckEnd(i)
    }

    override fun onIframeSize(x:Int, y:Int, width:Int, height:Int) {
        super<WebKt>.onIframeSize(x, y, width, height)
    }
    /**
     * Runs the WebKt kill hook, then tears down the view through destroy.
     */
    override fun onKill() {
        super<WebKt>.onKill()
        removeAllViews()
        destroy()
    }
    override fun onLoadBodyEnd() {
        super<WebKt>.onLoadBodyEnd()
    }
    /**
     * The redraw is requested after completion; onDraw always draws once the state is complete.
     */
    override fun onLoadComplete() {
        super<WebKt>.onLoadComplete() // web页面加载完成
        postInvalidate()
    }

    override fun onLoadRes(url:String ,headers:Map<String, String>?):Boolean {
        return super<WebKt>.onLoadRes(url, headers)
    }

    override fun onLoadStart() {
        super<WebKt>.onLoadStart()
    }

    override fun onNewUrl(url:String ,extra:Any?) :Boolean{
        return super<WebKt>.onNewUrl(url, extra)
    }

    /**
     * A vertical clamp at t == 0 means the page hit the top, which fires scrollToTop; any other
     * overscroll reports scroll(0f, 0f). With touch-back on, the parent may intercept touches only
     * while the horizontal edge is clamped, so an edge swipe can reach it.
     */
    override fun onOverScrolled(l:Int, t:Int, clampedX:Boolean, clampedY:Boolean) {
        this.isUserTouching=true

        if (clampedY && t == 0) {
            nEventListener?.scrollToTop()
        }else{
            nEventListener?.scroll(0f, 0f)
        }

        if(config.enableTouchBack){
            parent?.requestDisallowInterceptTouchEvent(!clampedX)
        }

        super.onOverScrolled(l, t, clampedX, clampedY)
    }

    /**
     * While media is playing, the title is recorded and the method returns without pausing, so
     * playback continues. pauseTimers affects every WebView in the process, so it is skipped while
     * the playback service is running.
     */
    override fun onPause() {
        if (PlaybackMonitor.isPlaybackActive(context)) {
            // 写入当前正在播放
            PlaybackMonitor.startPlayback(title)
            return
        }

        webData.onPause()

        if (!PlaybackMonitor.serviceRunning) {
            super.pauseTimers()
        }

        super.onPause()

    }

    override fun onProgressComplete() {
        super<WebKt>.onProgressComplete()
    }

    /**
     * Timers are always resumed, which undoes a pauseTimers from any earlier onPause.
     */
    override fun onResume() {
        webData.onResume()

        super.onResume()
        super.resumeTimers()

        PlaybackMonitor.stopServiceIfIdle()
    }

    override fun onSecureCheck(src:String) {
        super<WebKt>.onSecureCheck(src)
    }

    override fun onSecureCheck2(src: String) {
        super<WebKt>.onSecureCheck2(src)
    }

    /**
     * Exceptions from the one-time setup are only printed, so the load that called onStart still
     * proceeds.
     */
    override  fun onStart() {
        super<WebKt>.onStart()
        try{
                ininSetting()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
    }

    override fun openElementDebug(): Boolean = super<WebKt>.openElementDebug()
    override fun openElementHide(): Boolean = super<WebKt>.openElementHide()
    override fun parserMedia() {
        super<WebKt>.parserMedia()
    }

    override fun putScript(state: PageState) {
        super<WebKt>.putScript(state)
    }
    override fun putStateScript() {
        super<WebKt>.putStateScript()
    }
    override fun putVideoSpeedJavaScript() {
        super<WebKt>.putVideoSpeedJavaScript()
    }

    /**
     * Routed through onStart so the WebKt start hook runs for reloads too.
     */
    override fun reload() {
        onStart()
        super.reload()
    }

    /**
     * The flag is stored in config as well as settings, and the page reloads so the change takes
     * effect.
     */
    override fun setNoPicMode(b:Boolean) {
        config.enableNoPic=b
        settings.blockNetworkImage = b
        reload()
    }

    override fun setUa(t:String) {
        settings?.userAgentString = t
        reload()
    }

    override fun showMenu(vararg options: String) {
        super<WebKt>.showMenu(*options)
    }
    /**
     * When the current activity is a live MainActivity (compared by class name), its
     * actionModeHandler is rebound to this view, on the UI thread. The system action mode is still
     * returned unchanged.
     */
    override fun startActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
        val isActivity = App.instance.activity
        if (isActivity != null &&isActivity.javaClass.name == MainActivity::class.java.name && !isActivity.isDestroyed) {
            val isMode = { activity: AppCompatActivity -> bindMainActivityCallback(this, activity) }

            if(CommonUtils.isMainThread()) {
                isMode(isActivity)
            }else {
                isActivity.runOnUiThread { isMode(isActivity) }
            }
        }
        return super.startActionMode(callback, type)
    }
    override fun upAdSize() {
        super<WebKt>.upAdSize()
    }
    override fun upUrl(s:String):String {
        return super<WebKt>.upUrl(s)
    }
    //-------------扩展调用end

    internal fun 载入扩展提示(原地址: String):Boolean {

        // Returns false for ordinary URLs so the caller continues its normal load. For an
        // extension page it loads the local hint HTML under the asset base URL, sets webData's URL
        // and title, and returns true so the caller stops.
        if(!WebView扩展提示页.是扩展页(原地址)){
            return false
        }
        onStart()

         webData.url = 原地址
         webData.title = WebView扩展提示页.标题
        super.loadDataWithBaseURL("file:///android_asset/webview/moz-extension.html", WebView扩展提示页.html(原地址), "text/html", "UTF-8", null)

        // The address update and title notification are posted to run after the current UI work.
        post { loadExtensionHint(this, 原地址) }
        return true
    }

    companion object {
        /**
         * Forwards a changed action mode from MainActivity to this view's WebKt handler.
         */
        @JvmStatic
        fun onActionMode(kt: MWebKt, mode: ActionMode) {
            kt.onChangeActionContent(mode)
        }

        /**
         * Updates the stored address with false as the second argument, then reports the hint
         * title to the event listener with the original URL.
         */
        @JvmStatic
        fun loadExtensionHint(kt: MWebKt, s: String) {
            kt.webData.更新地址(s, false)
            kt.webData.title = WebView扩展提示页.标题
            kt.nEventListener?.onReceivedTitle(WebView扩展提示页.标题, s)
        }

        /**
         * Does nothing for a killed or paused page, so scripts never run on a torn-down view.
         */
        @JvmStatic
        fun runJavascriptAsync(kt: MWebKt, s: String) {
            if (!kt.webData.isKill() && !kt.webData.isPause) {
                kt.evaluateJavascript(s) { }
            }
        }

        /**
         * The as? cast means any activity other than MainActivity is ignored.
         */
        @JvmStatic
        fun bindMainActivityCallback(kt: MWebKt, activity: AppCompatActivity) {
            val isActivity = activity as? MainActivity
            if (isActivity != null) {
                isActivity.actionModeHandler = { mode: ActionMode -> onActionMode(kt, mode) }
            }
        }
    }

}

/**
 * Receives the page HTML after a download starts. Text shorter than 30 characters triggers
 * handleBack on the current web page; a 12-character string goes back, while a 40-character one
 * stays.
 */
fun dismissShortText(s: String) {
    if (s.length < 30) {
        App.instance.webPage?.handleBack()
    }
}

/**
 * Nothing happens when webData.webex is set or the URL is null. Headers are the resolved user
 * agent, the current page as Referer, and, outside no-record mode, the cookies for the download
 * URL. An exception while gathering Referer or Cookie keeps whatever headers were already added,
 * and the download still starts.
 */
private fun startDownloadRequest(kt: MWebKt, url: String?, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {
    if (kt.webData.webex) return
    val eon = EON()
    eon.put(
        "User-Agent",
        NetRequestUtils.resolveUserAgent(userAgent)
    )

    // 防盗链
    try {
        eon.put("Referer", kt.getUrl())

        if (!AppSettings.noRecordMode) {
            val cookie = CookieManager.getInstance()?.getCookie(url)

            if (cookie != null) {
                eon.put("Cookie", cookie)
            }
        }
    } catch (e: Exception) {
    }

    if (url != null) {
        WebUtils.download(null, url, userAgent, contentDisposition, mimeType, contentLength, eon)
        kt.getHtml { dismissShortText(it) }
    }
}

/**
 * The tap runs on a new background thread. The long-click listener is restored 1000 ms later on
 * the main looper, whatever happened with the tap.
 */
private fun startSelectTextDelay(kt: MWebKt) {
    Thread { runSelectTextCheck(kt) }.start()
    Handler(Looper.getMainLooper()).postDelayed({ restoreLongClickAndClear(kt) }, 1000)
}

/**
 * Reinstalls the normal long-press menu and calls the page's clearSelectText function through the
 * killed and paused check in evaluateJavascript.
 */
private fun restoreLongClickAndClear(kt: MWebKt) {
    kt.setOnLongClickListener(kt.getLongClickListener())
    val script = """clearSelectText()"""
    kt.evaluateJavascript(script)
}

/**
 * The last touch-down position is truncated to whole pixels; 120.7 and 45.2 become a tap at 120,
 * 45.
 */
private fun runSelectTextCheck(kt: MWebKt) {
    val mTap: TapGesture? = TapGesture(kt.nDownX.toInt(), kt.nDownY.toInt())
    mTap?.run()
}
