/*
 * An abstract Fragment base that holds one page's state (title, url, sign, keyword, progress,
 * colours) and exposes it through string keys for the script object model and for callers. It also
 * reports each lifecycle step as a named event on App.getSettings().notifier. onAttach stores the
 * host activity in ctx, which onPause relies on, and onResume, upProgress and upUi hand the page
 * to the web-page holder so the tab UI refreshes.
 */
package cn.obsavan.theme.app

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.coder.editor.nodedata.PageObject
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.J2Node
import app.files.CommonUtils

abstract class Page : Fragment(), PageObject {

    /**
     * Assigned in onAttach by casting the context, so it throws if read before attach, and the
     * cast fails if the host is not an AppCompatActivity.
     */
    lateinit var ctx: AppCompatActivity

    /**
     * Maps each of the five keys to the current value of its field; any other key yields null, and
     * data is not used here.
     */
    override fun getPar(name: String, data: JianLeiApi?): Any? {
        return when (name) {
            "标题" -> PAGE_NAME
            "地址" -> PAGE_URL
            "标识" -> PAGE_SIGN
            "进度" -> PAGE_PROGRESS
            "关键词" -> PAGE_KEYWORD
            else -> null
        }
    }

    var isPause = false

    var isLoad = false

    /**
     * An MD5 of "a" plus the construction-time nanoTime, so each instance starts with its own sign
     * unless it is reassigned.
     */
    var PAGE_SIGN = CommonUtils.md5("a" + System.nanoTime())

    var PAGE_NAME = ""

    var PAGE_URL = ""

    var PAGE_KEYWORD = ""

    var PAGE_AD_SIZE = 0

    var PAGE_PROGRESS = 0

    var PAGE_TOUCHBACK = true

    var PAGE_COLOR_HEADER = 0

    var PAGE_COLOR_BOTTOM = 0

    var PAGE_ENGINE = 0

    var on禁用手势: ((Boolean) -> Unit)? = null

    var initViewCompleteListener: (() -> Unit)? = null

    /**
     * onStart sets this to 2, so the creation event fires only on the first start while the value
     * stays 2.
     */
    var isPreLoad = 0

    /**
     * The listener is cleared after it runs, so a second call does not invoke it again, while the
     * settings callback is posted to the UI thread on every call.
     */
    fun initViewFinished() {
        initViewCompleteListener?.invoke()
        initViewCompleteListener = null
        val settings = App.getSettings()
        App.runOnUi { settings.onInitViewFinished(this) }
    }

    open fun canGoBack(): Boolean {
        return false
    }

    open fun canGoForward(): Boolean {
        return false
    }

    open fun sendSign(sign: String) {

    }

    open fun addBookmark() {

    }

    open fun goForward(): Boolean {
        return false
    }

    open fun goBack(): Boolean {
        return false
    }

    override fun addListener(s: String, node: J2Node, api: JianLeiApi) {
        super.addListener(s, node, api)
    }

    /**
     * "images" always yields an empty string here and unknown signs yield null; subclasses can
     * override either case.
     */
    open fun getPageContent(sign: String): String? {
        return when (sign) {
            "title" -> PAGE_NAME
            "url" -> PAGE_URL
            "keyword" -> PAGE_KEYWORD
            "images" -> ""
            else -> null
        }
    }

    /**
     * A null from the synchronous lookup becomes "", so the callback always receives a non-null
     * string.
     */
    open fun getPageContent(sign: String, callback: ((String) -> Unit)) {
        val value = getPageContent(sign) ?: ""
        callback.invoke(value)
    }

    override fun pFun(api: JianLeiApi, s: String, list: List<Any?>): Any? {
        return super.pFun(api, s, list)
    }

    override fun setPar(s: String, o: Any): Any? {
        return super.setPar(s, o)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context as AppCompatActivity
    }

    override fun onStart() {
        super.onStart()
        if (isPreLoad != 2) {
            isPreLoad = 2
            App.getSettings().notifier.dispatchEvent("页面创建完毕", this)
        }
    }

    open fun onWindowFocusChanged(hasFocus: Boolean) {
    }

    override fun onResume() {
        super.onResume()

        val url = PAGE_URL
        // Long urls lose their query and are cut to 160 chars; a 200-char url with '?' at index 50
        // logs only its first 50 chars.
        val shortUrl = if (url.length > 160) url.substringBefore('?').take(160) else url
        cn.obsavan.apps.Breadcrumbs.addBreadcrumb("page.enter", javaClass.simpleName + " url=" + shortUrl)
        App.getSettings().notifier.dispatchEvent("页面恢复", this)
        upUi()
    }

    open fun 上屏后补加载(){}

    fun upProgress(progress: Int) {
        PAGE_PROGRESS = progress
        App.withWebPage {
            val t = tabManager
            if (t != null) {
                // The tab manager is read inside the web-page block, but the progress redraw is
                // posted to the UI thread; a null manager skips it.
                App.runOnUi { t.upProgress(this@Page) }
            }
        }
    }

    /**
     * Only the ad count and the bar colours return to 0; name, url and progress are kept.
     */
    open fun onReload() {
        PAGE_AD_SIZE = 0
        PAGE_COLOR_HEADER = 0
        PAGE_COLOR_BOTTOM = 0
    }

    fun upUi() {
        App.withWebPage {
            showPage(this@Page)
        }
    }

    override fun onPause() {
        super.onPause()
        //试着恢复屏幕亮度
        if (ctx.window.attributes.screenBrightness != -1f) {
            val lp = ctx.window.attributes
            lp.screenBrightness = -1f
            ctx.window.attributes = lp
        }
        App.getSettings().notifier.dispatchEvent("页面暂停", this)
    }

    override fun onDestroyView() {
        // Dispatched before super so listeners still see the fragment's view.
        App.getSettings().notifier.dispatchEvent("页面销毁", this)
        super.onDestroyView()
    }

    override fun onKill() {
        super.onKill()
    }

}
