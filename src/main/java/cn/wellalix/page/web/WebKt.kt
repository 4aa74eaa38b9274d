/*
 * Declares what each web engine must supply: loading, history, find, lifecycle and script
 * evaluation. On top of that it gives every engine one shared handling of page events, user-script
 * injection, resource and ad recording, page-risk checks, the long-press menu and QR results. The
 * stage hooks onLoadStart, onLoadBodyEnd and onLoadComplete set webData.state, tell nEventListener
 * and call putScript with that stage. onKill marks the state and drops the page's script state.
 * The page-side helpers inject scripts that report through window.webmx when it exists, and the
 * results land in webData or in listeners. Long-press and QR choices go through the companion and
 * the three objects below, which read the engine's stored press point and pressed addresses.
 */
package cn.wellalix.page.web

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.MotionEvent
import android.view.View
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import ad.rule.cache.AdRuleCache
import barcode.BarcodeDecoder
import app.files.CommonUtils
import app.files.UrlUtils
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.GlideLoadAdapter
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DiaUtils
import app.action2.UrlRouter
import com.bumptech.glide.Glide
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.WebLoadData
import cn.obsavan.page.web.WebUtils
import cn.obsavan.page.web.cf.OnElementToolsListener
import cn.nr19.jian.`object`.EON
import cn.nr19.mbrowser.view.main.pageview.web.c.WebEvent
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.page.web.c.WebResItem
import functions.Action
import java.net.InetAddress

/**
 * 网页内核的共同接口：系统 WebView（MWebKt）与火狐内核各自实现加载部分，页面事件、脚本注入、
 * 广告记录、长按菜单等共用这里的默认实现。
 */
interface WebKt {

    /**
     * Set true by openElementDebug and openElementHide once they are allowed, and false by their
     * close counterparts.
     */
    var enableElementTools: Boolean
    var pageSign: String
    var ctx: Context
    /**
     * These hold the link, image address and title of the last long-pressed element, which the
     * long-press menu actions read.
     */
    var nLckUrl: String?
    var nLckSrc: String?
    var nLckTitle: String?
    var getHtmlListener: ((String) -> Unit)?
    var nEventListener: WebEvent?
    var elementToolsListener: OnElementToolsListener?
    var nDownX: Float
    /**
     * Holds the touch-down point recorded by ininOnTouchListener; showMenu opens the long-press
     * menu at nDownX, nDownY.
     */
    var nDownY: Float
    var config: WebConfigItem
    var webData: WebLoadData
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so a gesture taken over by a parent
     * view does not leave it set.
     */
    var isUserTouching: Boolean
    /**
     * The text-selection action mode in use; onChangeActionContent replaces it, and
     * closeCopyAction finishes and clears it.
     */
    var nSelectTextAction: ActionMode?

    // ---------------- 由内核实现 ----------------
    fun getUrl(): String
    fun getTitle(): String?
    fun getUa(): String
    fun setUa(t: String)
    fun setNoPicMode(b: Boolean)
    fun loadUrl(url: String)
    fun loadUrl(url: String, referer: String, post: String?)
    fun loadData(data: String, mimeType: String?, encoding: String?)
    fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?)
    fun evaluateJavascript(script: String)
    fun reload()
    fun canGoBack(): Boolean
    fun canGoForward(): Boolean
    fun canHistoryBack(): Boolean
    fun goBack()
    fun goForward()
    fun onPause()
    fun onResume()
    fun destroy()
    fun findAllAsync(find: String)
    fun findNext(forward: Boolean)

    // ---------------- 共用部分 ----------------

    fun ininConfig(item: WebConfigItem) {
        config = item
    }

    @SuppressLint("ClickableViewAccessibility")
    fun ininOnTouchListener(view: View) {
        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    nDownX = event.x
                    nDownY = event.y
                    isUserTouching = true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isUserTouching = false
            }
            // Returning false lets the event go on to the view's own handling, such as scrolling
            // and long press; this listener only records the touch.
            false
        }
    }

    fun getCallbackListener(): WebEvent? = nEventListener

    fun getChildThread(block: () -> Unit) {
        // Each call starts a new plain thread. The block runs off the main thread, so anything it
        // does to views must be posted back.
        Thread { block() }.start()
    }

    fun upUrl(s: String): String = s.trim()

    fun onStart() {
        webData.onStart()
        nEventListener?.onStart()
    }

    fun onLoadStart() {
        webData.state = PageState.start
        nEventListener?.onLoadStart()
        putScript(PageState.start)
    }

    fun onLoadBodyEnd() {
        webData.state = PageState.body
        nEventListener?.onLoadBodyEnd()
        putScript(PageState.body)
    }

    fun onLoadComplete() {
        webData.state = PageState.complete
        // Complete-stage scripts are put before the listener hears of completion, and
        // auto-translation runs last, only when enableAutoFanyi is on.
        putScript(PageState.complete)
        nEventListener?.onLoadComplete()
        if (config.enableAutoFanyi) WebUtils.fanyi(this)
    }

    fun onProgressComplete() {
        // Once onLoadComplete has set the state to complete, a later progress-complete signal does
        // nothing, so complete-stage scripts and translation are not run twice.
        if (webData.state != PageState.complete) onLoadComplete()
    }

    fun onKill() {
        webData.state = PageState.kill
        webData.onKill()
        WebUtils.removeScriptState(pageSign)
    }

    fun onNewUrl(url: String, extra: Any?): Boolean {
        // An engine that is not itself a View is passed as null. The result is false when no
        // listener is set.
        return nEventListener?.onNewUrl(this as? View, url, webData.url) ?: false
    }

    // 记录页面资源，命中广告规则时拦截
    fun onLoadRes(url: String, headers: Map<String, String>?): Boolean {
        // The listener gets the first say: when it returns true, the method returns true at once
        // and records nothing.
        if (nEventListener?.onLoadRes(url) == true) return true
        val item = WebResItem()
        item.url = url
        val ext = UrlUtils.getExtension(url)
        if (!ext.isNullOrEmpty()) {
            // The extension is lowercased first, so PNG and png both map to image/png. An
            // extension MimeTypeMap does not know leaves fileType empty.
            item.fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase()) ?: ""
        }
        if (config.enableAdblock) {
            // The rule is matched against both the request url and the page url. With adblock off,
            // no rule is looked up.
            item.adReg = AdRuleCache.findMatchingRule(url, webData.url)
        }
        // Every request is recorded, blocked or not, before the ad check.
        webData.addResItem(item)
        if (item.adReg != null) {
            // A matched request raises resAdSize, the listener hears the new count, and true is
            // returned, so onLoadResEnd is never called for it.
            webData.resAdSize++
            nEventListener?.onInterceptAdSizeChange(webData.resAdSize)
            return true
        }
        nEventListener?.onLoadResEnd(item, headers)
        return false
    }

    fun putScript(state: PageState) {
        if (!config.enableScript) return
        // When WebUtils gives a null list, the call ends without putting any script.
        val list = WebUtils.getScriptList(pageSign, webData.url) ?: return
        // 页面开始加载脚本时先放入 GM 运行时（JS 调 initend 后不再放）
        if (list.isNotEmpty() && !webData.isPutTmkey) evaluateJavascript(WebUtils.createStartScript(pageSign))
        WebUtils.putScript(this, state, list)
    }

    // 注入页面状态回报脚本
    fun putStateScript() {
        // The flag is set before evaluating, so repeated calls, such as from initLazy, never add a
        // second readystatechange listener. The script reports the current readyState once and
        // then on every change.
        if (webData.isPutStateScript) return
        webData.isPutStateScript = true
        evaluateJavascript(
            "(function(){if(!window.webmx)return;window.webmx.readyState(document.readyState);" +
                "document.addEventListener('readystatechange',function(){window.webmx.readyState(document.readyState)});})()"
        )
    }

    // 长按视频快进脚本
    fun putVideoSpeedJavaScript() {
        // Added once per webData. Holding a touch for 800 ms while the page's first video is
        // playing sets it to 2x, and lifting the finger returns it to 1x.
        if (webData.isPutVideoLongSpeedScript) return
        webData.isPutVideoLongSpeedScript = true
        evaluateJavascript(
            "(function(){var t=null;document.addEventListener('touchstart',function(){var v=document.querySelector('video');" +
                "if(!v||v.paused)return;t=setTimeout(function(){v.playbackRate=2.0},800)},true);" +
                "document.addEventListener('touchend',function(){clearTimeout(t);var v=document.querySelector('video');if(v)v.playbackRate=1.0},true);})()"
        )
    }

    // 将页面中的媒体地址回报给资源记录
    fun parserMedia() {
        // Each call reports, for every video, audio and source element, its current or declared
        // address to window.webmx.videoInfo, skipping empty ones.
        evaluateJavascript(
            "(function(){if(!window.webmx)return;var l=document.querySelectorAll('video,audio,source');" +
                "for(var i=0;i<l.length;i++){var s=l[i].currentSrc||l[i].src;if(s)window.webmx.videoInfo(s)}})()"
        )
    }

    fun checkIframe() {
        // Reports each iframe's position and size, rounded to whole numbers, to
        // window.webmx.iframeSize.
        evaluateJavascript(
            "(function(){if(!window.webmx)return;var l=document.getElementsByTagName('iframe');" +
                "for(var i=0;i<l.length;i++){var r=l[i].getBoundingClientRect();" +
                "window.webmx.iframeSize(Math.round(r.left),Math.round(r.top),Math.round(r.width),Math.round(r.height))}})()"
        )
    }

    // 记录页面中最大 iframe 占可视区域的比例
    fun onIframeSize(x: Int, y: Int, width: Int, height: Int) {
        val view = this as? View ?: return
        // A view that is not laid out yet is skipped, which also keeps the division below from
        // dividing by zero.
        if (view.width <= 0 || view.height <= 0) return
        val density = view.resources.displayMetrics.density
        // Width and height are scaled by density before being compared with the view's pixel area.
        // Example: a 360 by 200 iframe at density 3 in a 1080 by 1920 view gives
        // 1080*600/(1080*1920) = 0.3125.
        val size = (width * density * height * density) / (view.width.toFloat() * view.height)
        if (size > webData.iframeSize) webData.iframeSize = size
    }

    // http 页面加载后检查是否需要提示
    fun onSecureCheck(src: String) {
        // Only http pages are checked, and the check runs on a new thread; src is not used.
        if (!webData.url.startsWith("http://")) return
        getChildThread { onLoadCompleteCheck() }
    }

    fun onSecureCheck2(src: String) {
        // Skipped when notANTips is set or the page has been killed.
        if (webData.notANTips || webData.isKill()) return
        checkIframe()
        // Risky means the largest iframe covers at least 60% of the view, the page has jumped two
        // or more times, or isNotCnIP is set. Example: iframeSize 0.3125, one jump and isNotCnIP
        // false give 0.
        val risky = webData.iframeSize >= 0.6f || webData.jumpNumber >= 2 || webData.isNotCnIP
        onCheckEnd(if (risky) 1 else 0)
    }

    fun onCheckEnd(i: Int) {
        // Only 1 shows the warning window, and it does so on the UI thread; any other value does
        // nothing.
        if (i == 1) App.runOnUi { nEventListener?.显示页面异常窗口() }
    }

    fun getIP(callback: (String) -> Unit) {
        getChildThread {
            val ip = try {
                // The host is resolved on a background thread because a name lookup can block. Any
                // exception gives an empty string, and the callback runs on that background
                // thread.
                InetAddress.getByName(Uri.parse(webData.url).host).hostAddress ?: ""
            } catch (e: Exception) {
                ""
            }
            callback(ip)
        }
    }

    fun getHtml(callback: (String) -> Unit) {
        // The listener is stored before the script runs, so a later getHtml call replaces one that
        // is still waiting.
        getHtmlListener = callback
        evaluateJavascript("window.webmx.htmlCallback(document.documentElement.outerHTML)")
    }

    // 读取页头颜色，结果经 onStringResult 交给事件监听
    fun getHeadColor(rgb: Boolean = true, isWait: Boolean = false) {
        // The theme-color meta tag comes first; after that, with rgb true the script falls back to
        // the body's computed background colour, otherwise it returns an empty string.
        val script = "(function(){var m=document.querySelector('meta[name=\"theme-color\"]');if(m&&m.content)return m.content;" +
            (if (rgb) "var b=document.body;return b?getComputedStyle(b).backgroundColor:'';" else "return '';") + "})()"
        val run = {
            val web = this as? android.webkit.WebView
            if (web != null) web.evaluateJavascript(script) { onStringResult(this, it ?: "") }
        }
        // Only an engine that is an android.webkit.WebView gets a result, and other engines do
        // nothing. isWait delays the read by 500 ms on the main thread.
        if (isWait) Handler(Looper.getMainLooper()).postDelayed(run, 500) else run()
    }

    fun closeCopyAction() {
        nSelectTextAction?.finish()
        nSelectTextAction = null
    }

    // 选择文本的动作窗口：换上应用的搜索、翻译（输入框内再加粘贴）
    fun onChangeActionContent(mode: ActionMode) {
        // An engine that is not a WebView passes hit-test type 0.
        nSelectTextAction = WebUtils.resolveActionMode(this, mode, (this as? android.webkit.WebView)?.hitTestResult?.type ?: 0)
    }

    fun openElementDebug(): Boolean {
        // Returns false, leaving the tools off, while the state is ready or stop.
        if (webData.state == PageState.ready || webData.state == PageState.stop) return false
        enableElementTools = true
        return true
    }

    fun closeElementDebug() {
        enableElementTools = false
        webData.closeDebug()
    }

    fun openElementHide(): Boolean {
        // Allowed in the same states as openElementDebug. Closing it clears elementToolsListener
        // rather than calling webData.closeDebug.
        if (webData.state == PageState.ready || webData.state == PageState.stop) return false
        enableElementTools = true
        return true
    }

    fun closeElementHide() {
        enableElementTools = false
        elementToolsListener = null
    }

    // 广告拦截数变化
    fun upAdSize() {
        val size = webData.getAdblockCompleteData().size
        // The count is read on the calling thread, and only the listener call is posted to the UI
        // thread.
        App.runOnUi { nEventListener?.onInterceptAdSizeChange(size) }
    }

    // 长按菜单
    fun showMenu(vararg options: String) {
        val list = arrayListOf(*options)
        // The chosen index is mapped back to its label through list, and the handlers choose their
        // action by label.
        DiaUtils.showRadioStringDialog(nDownX, nDownY, { i -> onMenuSelect(list, this, i) }, *options)
    }

    // 识别结果为网址时提示复制或打开，否则提示复制或搜索
    fun openQrText(code: String?) {
        if (code.isNullOrBlank()) {
            App.toastRes(R.string.未识别到二维码)
        } else if (UrlUtils.isUrl(code)) {
            // In both branches the first button copies. The second opens a url or searches plain
            // text, and handleQrAlternateAction repeats the url test to tell these apart.
            App.withActivity(ConfirmOrEditAction(null, code, App.getString(R.string.复制), App.getString(R.string.打开), { i: Int ->
                WebQrMenu.handleQrAlternateAction(code, this, i)
            }, 0))
        } else {
            App.withActivity(ConfirmOrEditAction(null, code, App.getString(R.string.复制), App.getString(R.string.搜索), { i: Int ->
                WebQrMenu.handleQrAlternateAction(code, this, i)
            }, 0))
        }
    }

    companion object {

        // 长按菜单选中项
        @JvmStatic
        fun onMenuSelect(list: ArrayList<*>, kt: WebKt, index: Int?): Any {
            // A null index becomes -1, and any out-of-range index finds no label and ends with no
            // action.
            val name = list.getOrNull(index ?: -1) as? String ?: return Unit
            return `WebKt$showMenu$1$1`.onMenuSelected(name, kt, index!!)
        }

        // 页头颜色脚本的返回值
        @JvmStatic
        fun onStringResult(kt: WebKt, s: String): Any {
            // evaluateJavascript delivers the result JSON-quoted, so the quotes are stripped. A
            // colour that cannot be read is dropped without telling the listener.
            val color = parseCssColor(s.removeSurrounding("\"")) ?: return Unit
            kt.nEventListener?.colorChanged(0, color)
            return Unit
        }

        private fun parseCssColor(s: String): Int? {
            val t = s.trim()
            if (t.isEmpty()) return null
            val m = Regex("rgba?\\((\\d+),\\s*(\\d+),\\s*(\\d+)(?:,\\s*([\\d.]+))?\\)").find(t)
            if (m != null) {
                val a = m.groupValues[4]
                // Example: rgb(255, 0, 0) gives red. rgba(0, 0, 0, 0) gives null, so a transparent
                // body does not count as a colour. Any non-zero alpha is dropped, and the colour
                // is made opaque.
                if (a.isNotEmpty() && a.toFloat() == 0f) return null
                return Color.rgb(m.groupValues[1].toInt(), m.groupValues[2].toInt(), m.groupValues[3].toInt())
            }
            // Other forms, such as #ff0000 or a colour name, are handed to Color.parseColor, and
            // whatever it rejects gives null.
            return try { Color.parseColor(t) } catch (e: Exception) { null }
        }

        @JvmStatic
        fun onToggle(kt: WebKt, open: Boolean): Any {
            if (open) kt.openElementDebug() else kt.closeElementDebug()
            return Unit
        }

        @JvmStatic
        fun updateProgress(kt: WebKt, progress: Int, activity: AppCompatActivity): Any {
            kt.webData.progress = progress
            kt.nEventListener?.onProgressChanged(kt as? View, progress)
            return Unit
        }

        @JvmStatic
        fun initLazy(kt: WebKt): Any {
            kt.putStateScript()
            return Unit
        }

        @JvmStatic
        fun invokeAction(kt: WebKt, action: Action<Any?>): Any {
            // The action is dropped once the page has been killed.
            if (!kt.webData.isKill()) action.invoke()
            return Unit
        }

        @JvmStatic
        fun runInActivity(kt: WebKt, activity: AppCompatActivity): Any {
            kt.closeCopyAction()
            return Unit
        }

        @JvmStatic
        fun handleWebTab(tab: app.fragment2.BaseTabFragment): Any {
            tab.refreshIfChanged()
            return Unit
        }

        // 资源类型检测结果
        @JvmStatic
        fun onResItemAction(item: WebResItem, kt: WebKt, type: String, extra: String): Any {
            // The detected type replaces the one guessed from the extension, and the item is
            // reported again with no headers.
            item.fileType = type
            kt.nEventListener?.onLoadResEnd(item, null)
            return Unit
        }

        @JvmStatic
        fun downloadMedia(item: WebResItem, name: String?, headers: Map<*, *>, kt: WebKt): Any {
            val eon = EON()
            // Each header key is stored under its string form.
            headers.forEach { (k, v) -> eon.put(k.toString(), v) }
            WebUtils.download(name, item.url, headersAA = eon)
            return Unit
        }
    }
}

/** 长按菜单的各项操作 */
object `WebKt$showMenu$1$1` {
    @JvmStatic
    fun onMenuSelected(name: String, kt: WebKt, index: Int): Any {
        val url = kt.nLckUrl
        // The image actions fall back to the link when no image address was stored.
        val src = kt.nLckSrc ?: url
        when (name) {
            // Handlers match the translated labels, so the labels passed to showMenu must be these
            // same strings. An action whose address is null does nothing.
            App.getString2(R.string.新窗口打开) -> if (url != null) kt.nEventListener?.onNewUrl(kt as? View, url, kt.webData.url)
            App.getString2(R.string.后台打开) -> if (url != null) UrlRouter.openLink(url, kt.webData.url, true, true, false, false, 0)
            App.getString2(R.string.页面图片管理) -> UrlRouter.openInApp("m:images?lp=" + kt.pageSign)
            App.getString2(R.string.复制链接) -> if (url != null) CommonUtils.copyToClipboard(kt.ctx, url)
            App.getString2(R.string.复制图片地址) -> if (src != null) CommonUtils.copyToClipboard(kt.ctx, src)
            App.getString2(R.string.自由复制) -> WebUtils.getSelectedData(kt, WebUtils.longtext_copy)
            App.getString2(R.string.查看图片) -> if (src != null) kt.loadUrl(src)
            App.getString2(R.string.保存图片) -> if (src != null) WebUtils.download(null, src)
            App.getString2(R.string.分享图片) -> if (src != null) App.withActivity(GlideLoadAdapter(src, 1))
            // The image address is loaded as a bitmap into a QrCodeTarget bound to this page.
            App.getString2(R.string.识别二维码) -> if (src != null) Glide.with(kt.ctx).asBitmap().load(src).into(QrCodeTarget(kt))
            App.getString2(R.string.审查元素) -> kt.openElementDebug()
            App.getString2(R.string.标记为广告) -> kt.openElementHide()
            App.getString2(R.string.页内查找) -> App.withWebPage { (currentPage as? WebPage)?.let { WebUtils.showTextSeraech(it.ctx, it) } }
        }
        return Unit
    }
}

/** 二维码图片识别 */
object WebKtShowMenuItem {
    @JvmStatic
    fun decodeQrBitmap(bitmap: Bitmap, kt: WebKt): Any {
        val code = BarcodeDecoder.decodeBitmap(bitmap)
        // Decoding runs on the calling thread, and only the result dialog is posted to the UI
        // thread. A null or blank code then gives the not-found toast.
        App.runOnUi { kt.openQrText(code) }
        return Unit
    }
}

/** 二维码识别结果窗口：1 为打开（网址）或搜索（文本），其余为复制 */
object WebQrMenu {
    @JvmStatic
    fun handleQrAlternateAction(code: String, kt: WebKt, i: Int): Any {
        if (UrlUtils.isUrl(code)) {
            // Index 1 opens a url in the app after resolving it, or searches plain text with the
            // default search. Every other index copies the code.
            if (i == 1) UrlRouter.openInApp(UrlUtils.resolveUrl(code, null))
            else CommonUtils.copyToClipboard(kt.ctx, code)
        } else {
            if (i == 1) UrlRouter.openDefaultSearch(code)
            else CommonUtils.copyToClipboard(kt.ctx, code)
        }
        return Unit
    }
}
