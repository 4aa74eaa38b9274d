/*
 * Exposes a JavaScript bridge whose annotated methods the page in kt's web view calls. Each method
 * either forwards to a shared helper (translation, installs, clipboard, URL routing) or reads and
 * updates kt.webData, the per-page state. readyState moves that state through its load stages, and
 * getAdblockElement hands out pending hide rules once. Async translation replies come back by
 * running script on kt.
 */
package cn.wellalix.page.web.c

import app.action2.ScriptLoader
import app.action2.UrlRouter
import app.renroto.ScriptUtils
import app.files.CommonUtils
import app.files.WildcardMatcher
import android.util.Base64
import android.view.View
import android.webkit.JavascriptInterface
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.page.web.WebUtils
import cn.obsavan.page.web.fanyi.BingFanyi
import cn.obsavan.page.web.webview.WebView扩展提示页
import org.json.JSONObject

/**
 * Callback names may contain only letters, digits or underscores, so "onDone_2" passes and "a.b"
 * is rejected before it reaches the injected script.
 */
private val 翻译回调名 = Regex("^[A-Za-z0-9_]+$")

open class WebMx(val kt: WebKt) {

    // 解析并加载扩展代码
    @JavascriptInterface
    fun addon(t:String){
        try {
            // The payload is Base64 twice: the outer layer decodes to JSON whose "code" field is
            // itself Base64 of the script, and any decode or missing-key failure ends in the
            // toast.
            val json = JSONObject(String(Base64.decode(t,Base64.DEFAULT)))
            val code = String(Base64.decode(json.getString("code"),Base64.DEFAULT))
            ScriptLoader.loadScript(code)
        } catch (e: Exception) {
            e.printStackTrace()
            App.toast("解析数据失败")
        }
    }

    @JavascriptInterface
    fun bingTranslate(textsJson: String?, from: String?, to: String?): String {
        // Null arguments fall back to an empty JSON array, automatic source detection and a
        // Simplified Chinese target.
        return BingFanyi.translateJson(textsJson ?: "[]", from ?: "auto-detect", to ?: "zh-Hans")
    }

    @JavascriptInterface
    fun bingTranslateAsync(textsJson: String?, from: String?, to: String?, callback: String?): String {
        // Without a valid callback name nothing is translated, and the empty string comes back at
        // once.
        val cb = callback?.takeIf(翻译回调名::matches) ?: return ""
        BingFanyi.translateAsync(textsJson ?: "[]", from ?: "auto-detect", to ?: "zh-Hans") { result ->
            val q = JSONObject.quote(cb)
            val data = JSONObject.quote(result)
            kt.evaluateJavascript("try{var f=window[$q];if(typeof f==='function')f(JSON.parse($data))}catch(e){}")
        }
        return ""
    }

    @JavascriptInterface
    fun bingWarmup() {
        BingFanyi.warmup()
    }

    @JavascriptInterface
    fun copyCode(value: String?){
        if (value == null)return
        ExtendUtils.installSafely(value, null)
    }

    // 返回页面广告数据
    @JavascriptInterface
    fun getAdblockElement():String {
        // 广告拦截未开启
        if(!kt.config.enableAdblock)return ""
        // 广告拦截开启 kt.webData.state != PageState.complete
        if(kt.webData.state != PageState.complete) {
            // Hide rules are handed out only before the page reaches complete, and finally runs
            // after the value is read, so each stored string is returned once and then emptied.
            try {
                return kt.webData.hideElementStr
            } catch (e:Exception) {

            } finally {
                // 使用过的要清空
                kt.webData.hideElementStr = ""
                // 刷新界面
                (kt as? View)?.postInvalidate()
            }
        }

        return ""
    }

    // 获取粘贴板内容
    @JavascriptInterface
    fun getCopyContent(): String {
        return CommonUtils.getClipboardText()?:""
    }

    // 获取网页请求日志
    @JavascriptInterface
    fun getweblog(key:String):String?{
        // Returns the first logged request URL, in list order, that matches the wildcard key, or
        // null when none does.
        kt.webData.getResList().forEach {
            if(WildcardMatcher.match(it.url,key,false))return it.url
        }
        return null
    }

    @JavascriptInterface
    fun getweblogs(key:String):String?{
        // Matching URLs are joined, each followed by a newline, so no match gives an empty string
        // rather than null.
        var res = ""
        kt.webData.getResList().forEach {
            if(WildcardMatcher.match(it.url,key,false)) {
                res += it.url.trimIndent()
                res += "\n"
            }
        }
        return res
    }

    @JavascriptInterface
    fun htmlCallback(t:String?) {
        kt.getHtmlListener?.invoke(t?:"")
    }

    @JavascriptInterface
    fun iframeSize(x:Int,y:Int, width:Int, height:Int) {
        ScriptUtils.logValues("aaa",x,y)
        kt.onIframeSize(x,y,width,height)
    }

    @JavascriptInterface
    fun install(type:Int,value:String?) {
        if(value == null)return
        ExtendUtils.installSafely(value, null)
    }

    // Set by the host, it receives (info, 0) from videoInfo and (null, progress) from
    // videoProgress.
    var videoInfoListener: ((String?, Int) -> Unit)? = null

    @JavascriptInterface
    fun log(with:String,v:String){
        App.log("webmx",with,v)
    }

    @JavascriptInterface
    fun log(v:String){
        App.log("webmx",v)
    }

    @JavascriptInterface
    fun longTextCallBack(type:Int,value:String?) {
        App.withActivity { val activity = this
            kt.closeCopyAction()
            WebUtils.longClickFun(type,value)
        }
    }

    @JavascriptInterface
    fun m_changeHideElementRule(s:String?){
        kt.elementToolsListener?.onChangeHideElementRule(s?:"")
    }

    @JavascriptInterface
    fun m_elemenTools_SelContentChange(type:Int, value:String?) {
        kt.elementToolsListener?.selChange(type, value?:"")
    }

    @JavascriptInterface
    fun m_elementhide_upstartitem(size:Int) {
        kt.elementToolsListener?.onParentItemSizeUp(size)
    }

    @JavascriptInterface
    fun m_hide_rule_callback(v:String?){
        // Null and unchanged rule lists are skipped, so upAdSize runs only when the list text
        // differs.
        if (
            kt.webData.hideCompleteElementRuleListString == v ||
            v == null
        )return
        kt.webData.hideCompleteElementRuleListString = v
        kt.upAdSize()
    }

    // 使用火狐解析内核
    @JavascriptInterface
    fun openFirefoxKernel(){
        WebView扩展提示页.请求改用火狐(kt.webData.url)
    }

    @JavascriptInterface
    fun openUrl(url:String?){
        if (url == null)return
        UrlRouter.openInApp(url)
    }

    @JavascriptInterface
    fun readyState(str:String){
        // A complete signal at progress under 20 counts as too early: both injection flags are
        // cleared and the state returns to ready, while later signals finish the load.
        if(str.equals("complete",true) && kt.webData.state != PageState.complete){
            if(kt.webData.progress < 20) {
                kt.webData.isPutMxScript = false
                kt.webData.isPutStateScript = false
                kt.webData.state = PageState.ready
            }else{
                kt.onLoadComplete()
            }
        }else if(str.equals("interactive",true) && kt.webData.state != PageState.body) {
            kt.onLoadBodyEnd()
        } else if(str.equals("scriptEnd")){
            kt.webData.isPutMxScript = true
        }

    }

    @JavascriptInterface
    fun videoInfo(t:String) {
        videoInfoListener?.invoke(t,0)
    }

    @JavascriptInterface
    fun videoPlayStart(url: String?) {}

    @JavascriptInterface
    fun videoProgress(t:Int) {
        videoInfoListener?.invoke(null,t)
    }

}
