/*
 * Shared helpers for the browser's web page view: naming a download and opening its dialog,
 * matching user scripts to a page and injecting them at load stages, routing long presses and
 * third-party links, and adding or removing the find-in-page, element-debug and element-hide
 * overlays on a WebPage. Downloads flow from download, which checks the URL and asks for storage
 * permission, to downloadDefault, which derives the name and posts the dialog to the UI thread.
 * Script matches are cached per page sign, and putScripts later injects each cached entry at the
 * stage its runat names.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.XWebKt
import cn.wellalix.page.web.c.WebScriptPutState
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import app.action2.UrlRouter
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.DownloadUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.webview.MWebKt
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.toolutils.utils.textAfterLast
import cn.obsavan.toolutils.utils.textBefore
import cn.obsavan.toolutils.utils.textBetween
import cn.obsavan.toolutils.utils.textAfter
import cn.obsavan.toolutils.utils.isBlankString
import cn.obsavan.toolutils.utils.matchesRegex
import cn.obsavan.toolutils.utils.firstRegexGroups
import app.files.CommonUtils
import cn.obsavan.utils.UrlMatcher
import app.files.UrlUtils
import cn.obsavan.utils.pw.Pw

import com.blankj.utilcode.util.StringUtils

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern

import kotlin.text.Regex
import app.files.FileUtils2

object WebUtils {

    /**
     * When true, openThirdUrl ignores links whose hosts are not in its fixed lists, neither
     * opening them nor calling back.
     */
    var thirdPartyBlocked = false
    var rwLock = ReentrantReadWriteLock()
    var readLock: ReentrantReadWriteLock.ReadLock = rwLock.readLock()
    var writeLock: ReentrantReadWriteLock.WriteLock = rwLock.writeLock()
    /**
     * Hosts that openThirdUrl opens directly instead of calling back; compared by exact equality.
     */
    var thirdPartyHosts: List<String> = mutableListOf<String>()

    /**
     * Keyed by page sign; getMatchedScripts fills an entry on the first request and then returns
     * it unchanged, even for a different url, until the map is changed.
     */
    var scriptCache: MutableMap<String, List<WebScriptPutState>> = HashMap()


    /**
     * A URL or an inline image (data:image in any case, leading spaces ignored) goes on to
     * downloadDefault with the application context once storage permission is granted; anything
     * else only shows the address in a text dialog.
     */
    fun download(fileName:String?, downUrl:String, header:String?=null, mimetype:String?=null, contentDisposition: String?=null, contentLength:Long = 0L){
        if(UrlUtils.isUrl(downUrl) || downUrl.trim().startsWith("data:image",true)){
            Pw.requestStorage {
                downloadDefault(App.getContext(), fileName, downUrl, header, contentDisposition, mimetype, contentLength)
            }
        }else{
            DiaUtils.showText("无法打开地址 $downUrl")
        }
    }

    fun downloadDefault(ctx: Context, name: String?, downUrl: String, header: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        if (!UrlUtils.isUrl(downUrl) && !downUrl.startsWith("data:image")) {
            DiaUtils.showText("无法下载文件 $downUrl")
            return
        }
        var saveName = ""
        // With no caller name, the name is looked for in this order: Content-Disposition,
        // URLUtil.guessFileName, a name= pattern when the guess ends in bin, then the last path
        // segment of the URL; the result is then URL-decoded.
        if (name == null) {
            if (contentDisposition != null) {
                saveName = parseDisposition(contentDisposition) ?: ""
            }
            if (saveName.isEmpty()) {
                saveName = URLUtil.guessFileName(downUrl, contentDisposition ?: "", mimetype ?: "") ?: ""
            }
            try {
                // 后缀为 bin 时从 Content-Disposition 中重新取文件名
                if (UrlUtils.getExtension(saveName) == "bin") {
                    saveName = ""
                    if (contentDisposition != null) {
                        val groups = firstRegexGroups(contentDisposition, "name=(\"|'|)(.+\\.[a-zA-Z0-9]+)(\"|'|\\s|$)") ?: ArrayList<String>()
                        // Only a four-entry result is used, taking index 2; otherwise the name
                        // stays empty and the URL path is tried next.
                        if (groups.size == 4) saveName = groups[2]
                    }
                }
                // 仍无文件名时取地址最后一段
                if (saveName == "") {
                    var path: String? = downUrl
                    if (downUrl.contains("?")) path = downUrl.textBefore("?")
                    saveName = path!!.textAfterLast("/") ?: ""
                }
                // A bad percent escape or any other failure here is printed and leaves saveName as
                // it was before the failing step.
                saveName = URLDecoder.decode(saveName, "utf-8")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // A caller name without an extension takes the URL's, so clip with a URL ending in
            // .mp4 becomes clip.mp4; a name that already has one is kept as given.
            saveName = if (UrlUtils.getExtension(name).isNullOrEmpty() && !UrlUtils.getExtension(downUrl).isNullOrEmpty()) "$name.${UrlUtils.getExtension(downUrl)}" else name
        }
        val suffix = UrlUtils.getExtension(saveName) ?: ""
        // Case-insensitive exact match, so list.M3U8 becomes list.mp4 while list.m3u8x is left
        // alone.
        if (Regex("^(?i)m3u8$").matches(suffix)) {
            saveName = saveName.substringBeforeLast(".") + ".mp4"
        }
        // Only reached with nothing found so far: the type is the text between the first "/" and
        // ";", so data:image/png;base64,... gives an md5-of-nanoTime name ending in .png.
        if (saveName.isEmpty() && downUrl.startsWith("data:image")) {
            val type = downUrl.textBetween("/", ";")
            saveName = CommonUtils.md5("  " + System.nanoTime()) + "." + type
        }
        // Posted to the UI thread; for a non-image URL the name can still be empty here, for
        // example when the URL ends in a slash.
        App.runOnUi {
            DownloadUtils.showDialog(ctx, saveName, downUrl, header, contentLength)
        }
    }

    /**
     * For attachment; filename="a%20b.pdf" the value is URL-decoded as UTF-8, giving a b.pdf. The
     * extended form filename*=UTF-8''a%20b.txt splits the charset off at '' and decodes the rest
     * with it, giving a b.txt. Decoding errors are printed and the raw value is returned; null
     * comes back when the pattern does not match or the extended value has no separator.
     */
    private fun parseDisposition(disposition: String): String? {
        try {
            val m = Pattern.compile("""attachment;\s*filename(\*)*\s*=(["'])?\s*(\"?[^";]*)\s*(;|$|\")""",
                Pattern.CASE_INSENSITIVE).matcher(disposition)
            if (m.find()) {
                // The pattern has four groups: the star, the opening quote, the value and the
                // terminator.
                if (m.groupCount() == 4) {
                    val highs = m.group(1) ?: ""
                    var value = m.group(3) ?: ""
                    if(highs.isEmpty()){
                        if(value.isNullOrEmpty()) return value
                        else {
                            try {
                                value = URLDecoder.decode(value, "utf8")
                            } catch (e: UnsupportedEncodingException) { e.printStackTrace() } catch (e: IllegalArgumentException) { e.printStackTrace() }
                        }
                        return value
                    }
                    else if (highs == "*") {
                        val charset = value.textBefore("''") ?: value.textBefore("\"\"") ?: return null
                        value = value.textAfter("''") ?: value.textAfter("\"\"") ?: return null
                        if(value.isNullOrEmpty()) return value
                        else {
                            try {
                                value = URLDecoder.decode(value, charset)
                            } catch (e: UnsupportedEncodingException) { e.printStackTrace() } catch (e: IllegalArgumentException) { e.printStackTrace() }
                        }
                        return value
                    }
                }
            }
        } catch (e: IllegalStateException) { }
        return null
    }

    fun translateGoogleUrl(url:String): String? {
        var host: String = if(url.isNullOrEmpty()){
            ""
        }else {
            url.let {
                if(it.contains("://"))  it.textAfter("://") ?: it
                else null
            }?: url
        }.let {let->  // 去除路径
            var r = let
            if(r.contains("/")) r = r.textBefore("/") ?: r
            if(r.contains(":"))  r = r.textBefore(":") ?: r
            r
        }
        if(!host.contains("google") && !host.contains("gstatic.com"))
            return null

        val lis = arrayOf("translate.google.com", "translate.googleapis.com", "www.google.com", "www.gstatic.com",
            "translate-pa.googleapis.com")
        for (h in lis)
            if(h == host){
                val temp = if(url.contains("?")) url.textBefore("?")?:"" else url
                return "as:google/$h${temp.textAfter(h)}"
            }
        return null
    }

    /**
     * Returns null for an empty page sign; otherwise returns the cached list for that sign, or
     * builds one, stores it and then returns it.
     */
    fun getMatchedScripts(pageSign:String, url:String):List<WebScriptPutState>? {
        if(pageSign=="") return null
        return scriptCache[pageSign] ?: let {
            val temp = mutableListOf<WebScriptPutState>()
            val environment = url
            for (item in PluginUtils.scriptList) {
                // 未设置匹配规则的脚本对所有页面生效
                var match = item.match.isEmpty()
                // Each non-blank rule overwrites match, and the loop stops at the first hit. A
                // rule list that is non-empty but all blank matches nothing.
                for (match0 in item.match) {
                    if (match0.isBlankString()) continue
                    val match1 = match0.trim()
                    // Rule forms: /regex/ uses the inside as a regex; a rule starting with * or
                    // http goes to UrlMatcher untrimmed; a bare domain such as example.com must
                    // equal the URL's root domain; anything else is a regex with one leading slash
                    // removed.
                    match = if (match1.startsWith("/") && match1.substring(match1.length - 1) == "/")
                        matchesRegex(environment, match1.substring(1, match1.length - 1))
                    else if (match1.startsWith("*") || match1.startsWith("http"))
                        UrlMatcher.match(environment, match0, false)
                    else if (match1.matches(Regex("^[a-zA-Z0-9-]+\\.[a-zA-Z]+$"))) {
                        match1 == UrlUtils.getRootDomain(environment)
                    } else {
                        val dele = if (match1.startsWith("/")) match1.substring(1) else match1
                        matchesRegex(environment, dele)
                    }
                    if (match) break
                }
                if (!match) continue
                // New entries start at state 0; putScripts sets it to 1 after injecting.
                temp.add(WebScriptPutState().also {
                    it.script = item
                    it.runat = item.runat
                    it.state = 0
                })
            }
            scriptCache[pageSign] = temp
            temp
        }
    }

    // 长按事件
    fun handleLongClick(type:Int, data: String?) {
        // Data that is empty or only whitespace is ignored, and types other than 1, 2 and 3 do
        // nothing.
        if(data.isNullOrEmpty() || data.replace(Regex("\\s"), "").isEmpty()) return
        when (type) {
            1 -> App.runOnUi { DiaUtils.showText(data) }
            2 -> { Widget.payItem(data) }
            // Text that UrlUtils.isUrl accepts opens as a link; any other text goes to the default
            // search.
            3 -> { if(UrlUtils.isUrl(data)) UrlRouter.openLink(UrlUtils.resolveUrl(data,""), "", false, false, false, false, 0)
                    else UrlRouter.openDefaultSearch(data)
            }
        }
    }

    // 第三方启动回调
    fun openThirdUrl(data: String?,_this: String?, callback: (Boolean) -> Unit) {
        // The host is read from data, but the URL that opens is _this. Hosts in the first list
        // open at once and those in the second are ignored. Any other host opens only when it is
        // in thirdPartyHosts and nothing is blocked; otherwise callback(true) runs on the UI
        // thread.
        if(_this.isNullOrEmpty() || data.isNullOrEmpty()) return
        val host = UrlUtils.getHost(data) ?: return
        if(host.isNullOrEmpty()) return

        for (h in arrayOf("maker-site.example", "uland.taobao.com"))
            if(host == h){
                App.runOnUi { openUrlIntent(App.getContext(), null, _this, null) }
                return
            }
        for (h in arrayOf("m.baidu.com", "m.jianshu.com"))
            if(host == h) return
        // 选择提示
        if(WebUtils.thirdPartyBlocked) return
        var ok = false
        for (h in WebUtils.thirdPartyHosts)
            if(host == h){ ok = true
                break
            }
        if(ok) App.runOnUi { openUrlIntent(App.getContext(), null, _this, null) }
        else App.runOnUi { callback(true) }
    }

    // 删除Debug视图
    fun removeDebugView(wp: WebPage){
        // Removes the overlay, clears the element listener, closes element debugging, shows the
        // web view again if it was hidden, and moves the page frame from above the overlay to
        // below the status bar. If the page has neither mSwipe nor mFrame, the layout step is
        // skipped.
        if(wp.mDebugView==null) return
        wp.mRoot.removeView(wp.mDebugView)
        wp.mWeb?.setElementToolsListener(null)
        wp.mDebugView = null
        wp.mWeb?.closeElementDebug()
        if((wp.mWeb as View).visibility == View.GONE)
            (wp.mWeb as View).visibility = View.VISIBLE

        val fr = wp.mSwipe ?: wp.mFrame?:return
        (fr.layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.ABOVE)
        (fr.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
    }

    // 删除广告拦截视图
    fun removeAdblockView(wp: WebPage){
        // Same steps as removeDebugView, for the element-hide overlay, closing element hiding
        // instead.
        if(wp.viewAdblock==null) return
        wp.mRoot.removeView(wp.viewAdblock)
        wp.mWeb?.setElementToolsListener(null)
        wp.viewAdblock = null
        wp.mWeb?.closeElementHide()
        if((wp.mWeb as View).visibility == View.GONE)
            (wp.mWeb as View).visibility = View.VISIBLE

        val fr = wp.mSwipe ?: wp.mFrame?:return
        (fr.layoutParams as RelativeLayout.LayoutParams).removeRule(RelativeLayout.ABOVE)
        (fr.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.statebar)
    }

    fun downloadWithHeader(ctx: Context, name: String, downUrl: String, headerJson: String) {
        var saveName = name
        App.runOnUi {
            DownloadUtils.showHeaderDialog(ctx, saveName, downUrl, headerJson)
        }
    }

    // 添加到IDM下载器
    fun openInIdm(url:String?):Boolean{
        // The activity start is posted to the UI thread, so true is returned once the intent is
        // built and posted; the toast and false come only from an exception thrown before that.
        try {
            Intent(Intent.ACTION_SEND).apply {
                setPackage("idm.internet.download.manager.plus")
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, url)
            }.let {
                App.runOnUi { App.getContext().startActivity(it) }
                return true
            }
        }catch (e:Exception){
            App.toast("无法调用IDM下载器，请确认是否已安装")
            return false
        }
    }



    // 翻译
    fun enableTranslate(web: WebKt){
        // The flag is set before the asset is read, so it stays on even when google/a.js cannot be
        // read and nothing is evaluated.
        web.config.enableFanyi = true

        val js = FileUtils2.readAsset(App.getContext(), "google/a.js") ?: return
        web.evaluateJavascript(js)
        App.toast(App.getString(R.string.稍等片刻))
    }


    // 页面钩子
    fun putScripts(kt:WebKt, state: PageState, list:List<WebScriptPutState>){
        // Each entry is injected only at the stage its runat names; at the body stage a blank
        // runat also counts. Entries without a script are skipped, and other page states are
        // ignored. State is set to 1 but not read here, so calling this again for the same stage
        // injects again.
        for (lst in list) {
            when(state){
                PageState.start -> if(lst.runat.equals("开始",true) || lst.runat == "document-start") putScript(kt, lst.script ?: continue){ lst.state = 1 }
                PageState.body -> if(lst.runat.trim().isEmpty() || lst.runat.equals("到内容",true) || lst.runat == "document-body") putScript(kt, lst.script ?: continue){ lst.state = 1 }
                PageState.complete -> if(lst.runat.equals("完毕",true) || lst.runat.equals("document-end",true)) putScript(kt, lst.script ?: continue){ lst.state = 1 }
                else -> continue
            }
        }
    }

    /**
     * Code is evaluated through App.runOnNormalThread, and the listener runs after evaluateJavascript
     * returns, which marks the entry state 1.
     */
    fun putScript(kt:WebKt, item: WebScriptItem, listener: () -> Unit) {
        App.runOnNormalThread {
            kt.evaluateJavascript(item.code)
            listener()
        }
    }



    // 保存网页
    fun saveWebPage(kt: WebKt){
        // Widget.addWebPage gets true as its last argument only when the dialog's which value is
        // 2.
        cn.obsavan.toolutils.utils.DiaUtils.input("保存网页",StringUtils.getString(R.string.标题), null, kt.getTitle(),null, "保存", "取消", "添加到首页") { which, title ->
            Widget.addWebPage(title, kt.getUrl(), which == 2)
        }
    }

    // url挂起跳转 (android intent)
    fun openUrlIntent(ctx:Context, packageName: String?, url: String?, errorMessage: String?): Boolean{
        // Any exception from parsing or starting, such as no app handling the URL, toasts
        // errorMessage and returns false.
        try {
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                ctx.startActivity(this)
            }
            return true
        }catch (e:Exception){
            App.toast(errorMessage)
            return false
        }
    }

    // 发送元素隐藏规则
    fun sendHideElementRule(web: WebKt,reg: AdReg) {
        App.runOnUi { web.hideElement(reg) }
    }

    // 播放视频
    fun playVideo(ctx:Context, packageName: String?, url: String, errorMessage: String?): Boolean{
        try {
            Intent(Intent.ACTION_VIEW).apply {
                if (packageName != null) setPackage(packageName)
                setDataAndType(Uri.parse(url), "video/*")
                ctx.startActivity(this)
            }
            return true
        }catch (e:Exception){
            // A null errorMessage makes failure silent.
            if(errorMessage != null) App.toast(errorMessage)
            return false
        }
    }

    // 搜索内容
    fun showTextSearch(ctx:Context,wp:WebPage){
        // Allows one search bar per page: returns if one is already shown or the page has no web
        // view.
        if(wp.mTextSearceView!=null) return
        val web = wp.mWeb ?: return
        val search = View.inflate(ctx, R.layout.page_web_text_search, null)
        val searchInput = search.findViewById<EditText>(R.id.searchtextInputTd)
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                web.findAllAsync(s?.toString() ?: "")
            }
        })
        val sumtv = search.findViewById<View>(R.id.searchtextTtmsg) as TextView
        // The counter stays at 0/0 until a find listener reports a finished count.
        sumtv.text = "0/0"
        wp.mTextSearceView = search

        val searchCall = View.OnClickListener { v ->//查找文本视图对象交互处理
            when (v.id) {
                R.id.searchtextDown -> web.findNext(true)
                R.id.searchtextUp -> web.findNext(false)
                R.id.searchtextExit -> {
                    wp.mRoot.removeView(search)
                    wp.mTextSearceView = null
                    // addRule with BELOW replaces the frame's anchor, moving it from the search
                    // bar back to the status bar, because RelativeLayout keeps one anchor per
                    // rule.
                    val frame = wp.mSwipe ?: wp.mFrame
                    (frame?.layoutParams as? RelativeLayout.LayoutParams)?.addRule(RelativeLayout.BELOW, R.id.statebar)
                    CommonUtils.toggleKeyboard(ctx, searchInput, false)
                }
            }
        }
        search.findViewById<View>(R.id.searchtextDown).setOnClickListener(searchCall)//向下查找
        search.findViewById<View>(R.id.searchtextUp).setOnClickListener(searchCall)//向上查找
        search.findViewById<View>(R.id.searchtextExit).setOnClickListener(searchCall)//退出查找

        // Only MWebKt and XWebKt report counts; the label shows a 1-based position, so ordinal 0
        // of 5 matches reads 1/5.
        if(web is MWebKt) web.setFindListener { activeMatchOrdinal: Int, numberOfMatches: Int, isDoneCounting: Boolean ->
                if(isDoneCounting) sumtv.text = "${activeMatchOrdinal+1}/${numberOfMatches}"
            }
        else if(web is XWebKt) web.setFindListener { activeMatchOrdinal: Int, numberOfMatches: Int, isDoneCounting: Boolean ->
                if(isDoneCounting) sumtv.text = "${activeMatchOrdinal+1}/${numberOfMatches}"
            }

        web.findAllAsync("")

        // The id is set before the frame's BELOW rule below refers to it.
        search.id = R.id.frameSearchInput
        RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT ).apply {
            addRule(RelativeLayout.BELOW, R.id.statebar)
        }.let {
            wp.mRoot.addView(search, it)        }

        // Without mSwipe or mFrame the bar is added, but nothing is moved and the keyboard is not
        // opened.
        val fr = wp.mSwipe ?: wp.mFrame?:return
        (fr.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.frameSearchInput)
        CommonUtils.toggleKeyboard(ctx,searchInput,true)
    }

    // Highlights every match of the typed text in the page
    class SearchTextWatcher(val web: WebKt): TextWatcher {
        /**
         * Runs a full-page search on every edit; the other two callbacks do nothing.
         */
        override fun afterTextChanged(s: Editable) {
            web.findAllAsync(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }
    }
}
