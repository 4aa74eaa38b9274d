/*
 * Embeds a web page in an extension module and gives that page's scripts a bridge into the
 * extension's storage and the network. onInit reads the module node's "属性" object and builds an
 * MWebKt whose WebEvent sends new URLs to UrlRouter, progress and color to a bottom progress bar,
 * and the title to mkv.callback. It then loads "地址". MWebMx is registered as the script object
 * "m"; its file, config and cache calls answer only when the loaded page's host matches the host
 * of "地址". Nothing of the view or bridge exists until onInit has run with a non-null "属性".
 */
package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.TextView
import cn.wellalix.page.web.c.WebMx
import cn.wellalix.page.web.c.WebResItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.luyou.net.NetCallbackItem
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.luyou.net.NetResponseCallback
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.page.web.webview.MWebKt
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.mbrowser.view.main.pageview.web.c.WebEvent
import com.blankj.utilcode.util.GsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.action2.UrlRouter
import app.files.CommonUtils
import java.util.concurrent.CountDownLatch

@SuppressLint("ViewConstructor")
class QvLiuLanKuang(context: Context, override val mkv: VarResolver) : FrameLayout(context), MKV {

    var downX = 0f
    var downY = 0f
    override var ev: JianViewObjectData = JianViewObjectData()
    var webView: MWebKt? = null
    /**
     * Built once per instance by hashing "a" plus the current nanoTime, and passed as the last
     * argument when the MWebKt is constructed.
     */
    val SIGN = CommonUtils.md5("a"+System.nanoTime())

    override val typeName: String
        get() = "浏览器模块"

    /**
     * Assigned in onInit only after the web view exists; the color and progress callbacks write to
     * it.
     */
    lateinit var webProgress: WebProgress

    override suspend fun onInit(init: Boolean) {
        // Views are created here, so the whole setup runs on the main dispatcher.
        withContext(Dispatchers.Main) {
            val attr = mkv.node.getEONObj("属性")
            // With no "属性" object, the module shows only an error text, and webView stays null.
            if(attr == null){
                val msg = App.getString2(R.string.无效的页面配置)
                val errorView = View.inflate(context, R.layout.f_error, null) as TextView
                errorView.text = msg
                addView(errorView)
                return@withContext
            }

            val pd = CommonUtils.dpToPx(5)
            setPadding(pd,pd,pd,pd)
            this@QvLiuLanKuang.webView = MWebKt(context, object : WebEvent() {
                // Every new URL goes to UrlRouter.openInApp, and the method reports true for all
                // of them.
                override fun onNewUrl(webView: View?, url: String, name: String): Boolean {
                    UrlRouter.openInApp(url)
                    return true
                }

                override fun colorChanged(color: Int, linearcolor: Int) {
                    App.withActivity {
                        webProgress.setColor(color,linearcolor)
                    }
                }

                override fun onProgressChanged(view: View?, progress: Int) {
                    App.withActivity {
                        webProgress.setProgress(progress)
                    }
                }

                override fun onReceivedTitle(
                    title: String,
                    icon: String?
                ) {
                    // The icon is ignored; the title goes to the callback only when one is set.
                    mkv.callback?.onResult(title)
                }

                // The remaining events are deliberately no-ops.
                override fun onStart() {

                }

                override fun onFinished(webView: View?, URL: String?) {

                }

                override fun onLoadResEnd(item: WebResItem, parr: Map<String, String>?) {

                }

                override fun onInterceptAdSizeChange(size: Int) {

                }

                override fun onOpenThireApp(url: String) {

                }

                override fun scroll(x: Float, y: Float) {

                }

                override fun scrollToTop() {

                }

                override fun openElementDebugMode(iselement: Boolean) {

                }

            }, SIGN)
            // JavaScript and downloads are switched on, and adblock, enableLM and no-picture are
            // switched off. The same config object is then handed to ininConfig.
            webView!!.config.apply {
                enableAdblock = false
                enableJavascript = true
                enableDownload = true
                enableLM = false
                enableNoPic = false
            }.also {
                webView!!.ininConfig(it)
            }
            addView(webView!!)
            webProgress = WebProgress(context, null)
            addView(webProgress)
            (webProgress.layoutParams as FrameLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = CommonUtils.dpToPx(1)
                gravity = Gravity.BOTTOM
            }
            webView?.ininSetting()
            // Must be set before addJavascriptInterface, which reads mWebMx with !! and would
            // throw if it were null.
            webView?.webData?.mWebMx = MWebMx(webView!!)

            webView?.addJavascriptInterface(webView!!.webData.mWebMx!!, "m")

            val url = attr.getStr("地址")

            if(url != null) {
                if(url.startsWith("http://") || url.startsWith("file://") || url.startsWith("https://"))
                    webView?.loadUrl(url)
                else {
                    // Relative addresses point into the extension's res folder
                    webView?.loadUrl("file:///${AppData.extendsDirOf(mkv.runner.extend().id)}res/${url}")
                }
            }
        }
    }
    internal inner class MWebMx(wbkt: MWebKt) : WebMx(wbkt) {

        // The extension's files, config and cache answer only a page on the host of the module's address
        private fun isOwnPage(): Boolean = Uri.parse(kt.getUrl()).host.orEmpty()
            .equals(Uri.parse(mkv.node.getEONObj("属性")?.getStr("地址") ?: "").host.orEmpty(), true)

        @JavascriptInterface
        fun getConfig(key: String): String {
            // A page on another host gets "" rather than a config value.
            if (!isOwnPage()) return ""
            return App.getSettings().library.读配置2(mkv.runner.extend().id, key)
        }

        @JavascriptInterface
        fun allowSelectTextMode(adsn: Boolean) {
            // On true, the listener is cleared first, then a task posted 1 ms later on the main
            // looper installs a listener that returns true. On false, nothing changes.
            if (adsn) {
                setOnLongClickListener(null)
                Handler(Looper.getMainLooper()).postDelayed({
                    setOnLongClickListener {
                        true
                    }
                }, 1)
            }
        }

        @JavascriptInterface
        fun getWebCode(url: String): String {
            // A null fetch result becomes "".
            return NetRequestUtils.fetchHtml(0, url) ?: ""
        }

        @JavascriptInterface
        fun readStr(path: String): String? =
            if(path.startsWith("http://") || path.startsWith("https://"))
                getWebCode(path)
            else if (isOwnPage())
                App.getSettings().library.读文件(mkv.runner.extend().id, path)
            else null

        @JavascriptInterface
        fun writeStr(path: String, text: String): Boolean {
            // A foreign page gets false and nothing is written; setConfig and setCache below
            // follow the same host rule.
            if (!isOwnPage()) return false
            return App.getSettings().library.写文件(mkv.runner.extend().id, path, text)
        }

        @JavascriptInterface
        fun setConfig(key: String, value: String): Boolean {
            if (!isOwnPage()) return false
            return App.getSettings().library.写配置2(mkv.runner.extend().id, key ,value)
        }

        @JavascriptInterface
        fun getCache(key: String): String {
            if (!isOwnPage()) return ""
            return App.getSettings().library.读缓存(mkv.runner.extend().id,key)
        }

        @JavascriptInterface
        fun setCache(key: String, value: String) {
            if (!isOwnPage()) return
            App.getSettings().library.写缓存(mkv.runner.extend().id,key,value)
        }

        // Blocks until the request completes and returns the callback result as JSON
        @JavascriptInterface
        fun getCode(text: String): String {
            val extendID = mkv.runner.extend().id
            var netItem: NetItem? = null
            // Accepted forms: a text starting "http" becomes the URL, and "mdata…" returns "" at
            // once. JSON with a "url" key is parsed by Gson, while JSON without one, or JSON that
            // fails to parse, gives null. Text starting "读源码(" is passed whole to NetItem.
            if(text.startsWith("http") ) {
                netItem = NetItem()
                netItem.url = text
            }
            else if(text.startsWith("mdata")) {
                return ""
            }
            else if(text.startsWith("{")) {
                netItem = try {
                    if(JSONObject(text).has("url"))
                        GsonUtils.fromJson(text, NetItem::class.java)
                    else {
                        Exception("未输入地址")
                        null
                    }
                }catch (e : Exception) {
                    e.printStackTrace()
                    null
                }
            } else if(text.startsWith("读源码(")) {
                netItem = NetItem(text)
            }
            // Any other text, or an item without a URL, is wrapped as a "读源码(...)" expression. For
            // example, "abc" becomes NetItem("读源码(abc)").
            if (netItem?.url == null) {
                netItem = NetItem("读源码($text)")
            }

            // The item's mode picks which request path requestByMode takes.
            val mode = netItem!!.mode

            val req = NetRequestUtils.buildRequest(netItem)
            // The latch count is 1, and it travels with netCallbackItem into NetResponseCallback.
            // await returns once the latch reaches zero, so the calling script thread is held
            // until then.
            val countDownLatch = CountDownLatch(1)
            val netCallbackItem = NetCallbackItem()
            NetRequestUtils.requestByMode(mode, req, NetResponseCallback(netCallbackItem, countDownLatch))
            try {
                countDownLatch.await()
            } catch (e: InterruptedException) {
                // On interrupt, the stack trace is printed and netCallbackItem is serialized as it
                // stands.
                e.printStackTrace()
            }

            // The result is the whole callback item as JSON, not just the body text.
            return GsonUtils.toJson(netCallbackItem)
        }

    }

    override fun onKill() {
        super.onKill()
    }
}
