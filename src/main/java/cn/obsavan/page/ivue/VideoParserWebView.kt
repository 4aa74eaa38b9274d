/*
 * Loads a page in a WebView, watches its subresource requests, downloads and injected scripts for
 * video addresses, and reports them to a ParserEvent listener. Requests go through
 * shouldInterceptRequest into loadRes, which swaps images and fonts for a local asset and then
 * either matches eqVideoUrlRegex or asks UrlUtils.parseVideoUrl; every hit ends in onFindVideo.
 * inin must run before load so the clients and settings exist. nState goes to ing on load, to stop
 * on near-full progress, and to kill on kill, after which stop, onFindVideo and the state script
 * do nothing.
 */
package cn.obsavan.page.ivue

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.AssetManager
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import app.files.UrlUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.Countdown
import cn.obsavan.toolutils.utils.SecondTimer
import cn.obsavan.toolutils.utils.isNullOrEmpty
import java.io.IOException
import java.io.InputStream
import java.util.regex.Matcher
import java.util.regex.Pattern

class VideoParserWebView(context: Context):WebView(context) {
    /**
     * Listener for results; when null, putJs and scrollWebview return early, and kill sets it back
     * to null.
     */
    var nParserEvent: ParserEvent? = null
    /**
     * Counts non-ts finds since the last load, which resets it to 0.
     */
    var nVideoSize : Int = 0
    /**
     * Counts putJs calls made while a listener was set; load does not reset it.
     */
    var putJsSize : Int = 0
    var nUrl = ""
    var nState = PageState.start
    /**
     * Its finish reports a timeout to the listener; onPause and kill stop it.
     */
    var nTimeout = Countdown(object : Countdown.TickListener {
        override fun count(count: Int) {
        }

        override fun finish() {
            nParserEvent?.onError(App.getString2(R.string.加载超时))
        }
    })

    /**
     * When it holds any non-whitespace, loadRes uses it case-insensitively in place of
     * parseVideoUrl and reports the whole first match.
     */
    var eqVideoUrlRegex = ""

    /**
     * A User-Agent entry in head is resolved and set on the settings, while the full map, that
     * entry included, still goes to loadUrl.
     */
    fun load(url: String,head:MutableMap<String,String>?){
        // Pausing first stops the scroll timer and timeout left from the previous load.
        onPause()
        nState = PageState.ing
        nVideoSize = 0

        if (isScrolling){
            isScrolling = false
            scrollTimer?.stop()
        }

        nUrl = url
        // resumeTimers acts on every WebView in the process, undoing any earlier pauseTimers
        // before the new page loads.
        onResume()
        if(head==null){
            loadUrl(url)
        }else {
            head.forEach {
                // Compared case-insensitively, so "user-agent" is caught as well.
                if (it.key.equals("User-Agent", ignoreCase = true)) {
                    settings.userAgentString = NetRequestUtils.resolveUserAgent(it.value)
                }
            }
            this.loadUrl(url,head)
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    fun inin(){
        webViewClient = object : WebViewClient(){
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                if (nParserEvent!=null){
                    nParserEvent?.onError(description)
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Refuse to load pages whose certificate is invalid
                handler.cancel()
            }

            // Returning true keeps the WebView from navigating, so schemes not starting with
            // "http" are dropped, while http and https load in place.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url2 = request.url.toString()
                return !url2.startsWith("http")
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // With a null request the string becomes "null", which loadRes still reports and
                // parses.
                val url = request?.url.toString()
                val res = loadRes(url,request?.requestHeaders)
                if (res != null) return res
                return super.shouldInterceptRequest(view, request)
            }
        }
        webChromeClient = object : WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Every callback at 99 or more calls onLoadComplete, so it can run several times
                // per load.
                App.runOnSecondaryThread {
                    if(newProgress >= 99){
                        onLoadComplete()
                    }
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // The title arriving is used as the point to report readyState and inject the
                // hooks.
                putGetStateJavascript()
                putJs()
            }
        }

        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.mediaPlaybackRequiresUserGesture = true
        settings.setSupportMultipleWindows(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        //设置缩放控制器
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        // Integer arithmetic: a status bar height of 64 gives 6400 / 1280 = 5.
        setInitialScale(100 * AppData.statusBarHeight / 1280)
        settings.allowUniversalAccessFromFileURLs = true
        settings.mixedContentMode = 0
        settings.allowFileAccessFromFileURLs = false
        settings.allowUniversalAccessFromFileURLs = false
        // Only URLs with a recognised extension go to parseVideoUrl; its results are reported with
        // no headers.
        setDownloadListener { url, _, _, _, _ ->
            if (url.isNullOrEmpty() || UrlUtils.getExtension(url) == null) return@setDownloadListener
            UrlUtils.parseVideoUrl(url) { videoUrl, type ->
                App.log(videoUrl, type, url)
                onFindVideo(videoUrl!!, type!!, null)
            }
        }
    }
    /**
     * Extra script run after the built-in video hook; null, empty or whitespace-only text is
     * skipped.
     */
    var putJs : String? = null
    var scrollheight = 0
    var isScrolling = false
    var scrollTimer: SecondTimer? = null

    /**
     * Starts only when the page has a nonzero contentHeight; the timer is reused but its listener
     * is replaced on each call.
     */
    fun scrollWebview() {
        App.runOnUi {
            if(nParserEvent==null)return@runOnUi Unit
            if(!isScrolling){
                scrollheight = 0
                isScrolling = contentHeight != 0
            }

            if(!isScrolling) return@runOnUi Unit
            if(scrollTimer==null)
                scrollTimer = SecondTimer()
            scrollTimer!!.listener = object : SecondTimer.TimerListener {
                override fun count(i: Int) {
                    if (isScrolling) {
                        // Steps 20 px down, clamps, then wraps: with contentHeight 50 it scrolls
                        // to 20, 40, 50, then restarts from 0.
                        scrollheight += 20
                        if (scrollheight > contentHeight) {
                            scrollheight = contentHeight
                        }
                        scrollTo(0, scrollheight)
                        if(scrollheight >= contentHeight){
                            scrollheight = 0
                        }
                    }
                }

                override fun finish() {
                }
            }
            scrollTimer!!.start(0, 50)
        }
    }
    fun putJs(){
        if(nParserEvent==null)return
        putJsSize += 1
        App.runOnUi {
            // Checked again because kill may run before the posted block does.
            if(nParserEvent==null)return@runOnUi Unit

            // Reports each video element's src at once and on play or pause; elements added later
            // are caught only by a later putJs.
            var code = """var els = document.getElementsByTagName("video")
    for (let index = 0; index < els.length; index++) {
        var el = els[index]
        window.webmx.onVideo(el.src)
        el.addEventListener('play',function(){
            window.webmx.videoPlayStart(el.src)
        }) 
        el.addEventListener('pause',function(){
            window.webmx.videoPlayPause(el.src)
        })
    }"""
            this.evaluateJavascript(code) {}
            var isNull = false
            if(putJs==null || putJs!!.isEmpty()){
                isNull = true
            }
            else{
                // Whitespace is stripped only to test emptiness, e.g. "  \n" becomes "" and is
                // skipped; the original text is what runs.
                var j = putJs!!.replace(Regex("\\s"),"")
                j = j.replace(Regex(" "),"")
                if(j.isEmpty())isNull = true
            }

            if(!isNull){
                this.evaluateJavascript(putJs!!) {}
            }
        }
    }


    fun putGetStateJavascript(){
        App.runOnUi {
            // After kill the readyState query is not sent.
            if(nState == PageState.kill)return@runOnUi Unit
            this.evaluateJavascript("window.webmx.loadStateChange(document.readyState)", null)
        }
    }

    /**
     * Clears the timer's fields so no tick reaches this view, releases the listener and marks the
     * state kill; the WebView itself stays alive.
     */
    fun kill(){

        if(scrollTimer!=null){
            scrollTimer!!.stop()
            scrollTimer?.timer = null
            scrollTimer?.listener = null
            scrollTimer?.handler = null
        }

        nParserEvent?.release()
        nTimeout.stop()
        scrollTimer= null
        nParserEvent = null
        nState = PageState.kill
    }

    /**
     * Besides pausing the WebView, halts scrolling and the timeout.
     */
    override fun onPause() {
        super.onPause()
        isScrolling = false
        scrollTimer?.stop()
        nTimeout.stop()
    }

    override fun onResume() {
        resumeTimers()
        super.onResume()
    }

    private fun loadRes(url: String,hander:MutableMap<String,String>?): WebResourceResponse? {
        // Every intercepted URL is reported before any filtering.
        nParserEvent?.onResourceRequest(url)
        val extension = UrlUtils.getExtension(url)

        // Images and fonts are answered with a local placeholder asset
        if(extension == "png" || extension == "jpg" || extension == "gif" || extension == "ico" || extension == "woff" || extension == "woff2"){
            // The asset is served as "text/javascript" whatever the extension; if it cannot be
            // opened, null lets the request go to the network.
            return getWebResourceResponse("js/a.png")
        }
        // A whitespace-only pattern such as " \t" counts as unset.
        if(eqVideoUrlRegex.isNotEmpty() && eqVideoUrlRegex.replace(Regex("\\s"),"").replace(Regex(" "),"").isNotEmpty()){
            try{
                // Compiled again on every request, so an invalid pattern throws and shows the
                // toast once per request.
                val matcher: Matcher = Pattern.compile(eqVideoUrlRegex, Pattern.CASE_INSENSITIVE).matcher(url)
                if(matcher.find()){
                    val g1 = matcher.group()
                    onFindVideo(g1, extension ?: "",hander)
                }
            }catch (e:Exception){
                e.printStackTrace()
                App.toast("你匹配真实地址的正则写错了，建议使用菜单里的 《E2匹配》 查看一下再用到轻站里！$eqVideoUrlRegex")
            }
            // The regex path always returns null, so parseVideoUrl is not consulted while a
            // pattern is set.
            return null
        }

        UrlUtils.parseVideoUrl(url) { videoUrl, type ->
            onFindVideo(videoUrl!!, type!!, hander)
        }
        return null
    }

    private fun getWebResourceResponse(url:String): WebResourceResponse? {
        return try {

            val mgr: AssetManager = App.getContext().resources.assets
            val `is`: InputStream? = mgr.open(url)
            WebResourceResponse("text/javascript", "UTF-8", `is`)
        } catch (e1: IOException) {
            e1.printStackTrace()
            null
        }
    }

    /**
     * Runs on the list thread; ts segments are never reported and only stop the page when nState
     * is complete.
     */
    fun onFindVideo(url: String, type: String, hander: MutableMap<String, String>?){
        App.runOnListThread {

            if (nState == PageState.kill) return@runOnListThread Unit
            if (type == "ts") {
                if (nState == PageState.complete) stop()
            } else {
                nVideoSize += 1
                val url2 = url.replace("%3A", ":").replace("%2F", "/")
                nParserEvent?.onVideoFound(url2, type,hander)
            }
        }
    }

    fun onLoadStart() {
        putJs()
        if(!isScrolling){
            scrollWebview()
        }
    }
    fun onLoadComplete() {
        // Injects the hooks and starts scrolling, but the posted stop then pauses, which halts
        // that scrolling.
        putJs()
        if(!isScrolling){
            scrollWebview()
        }
        App.runOnUi {
            stop()
        }
    }


    /**
     * Posted to the UI thread; does nothing after kill, and the stop state does not block later
     * reports.
     */
    fun stop(){
        App.runOnUi {
            if (nState == PageState.kill) return@runOnUi Unit
            onPause()
            nState = PageState.stop
        }
    }

    /**
     * onVideoFound arrives on the list thread and onResourceRequest on the WebView's request
     * thread.
     */
    interface ParserEvent{
        fun onVideoFound(url:String,type:String,hander:MutableMap<String,String>?)

        fun onResourceRequest(url: String)

        fun release()

        fun onError(msg: String)

    }
}
