/*
 * Reader screen made of a status bar view stacked above a web view, where the page calls native
 * code through a JavaScript object named "reader". Progress and title changes go to the
 * ReaderListener, and links the page opens are handed to UrlRouter. setTitledContent keeps HTML in
 * strContent, which the bridge's getContent returns. Font size is kept in the conf_reader
 * preferences under fontSize, with 16 as the default.
 */
package app.reader.web

import android.content.Context
import android.graphics.Color
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout
import app.action2.UrlRouter
import app.renroto.SelectorEngine
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvStateBar
import cn.obsavan.page.web.webview.MWebKt
import cn.nr19.jian.exception.E2ParserException
import cn.nr19.jian.`object`.JianLei
import cn.nr19.mbrowser.view.main.pageview.web.c.WebEvent
import com.blankj.utilcode.util.ThreadUtils

class ReaderView(context: Context, readerListener: ReaderListener?): RelativeLayout(context) {

    lateinit var mWeb: MWebKt
    lateinit var mStateBarView: FvStateBar

    var listener: ReaderListener ?= null

    init {
        // Assigned before the web view is built, because that constructor call reads listener for
        // the page sign; with no listener an empty sign is passed.
        listener = readerListener

        setBackgroundColor(App.getColor(R.color.back))

        mWeb = MWebKt(
            getContext(),
            object : WebEvent() {
                // 进度条
                override fun onProgressChanged(view: View?, newProgress: Int) {
                    listener?.onProgress(newProgress)
                }

                // 标题改变
                override fun onReceivedTitle(title: String, url: String?) {
                    listener?.onTitle(title)
                }

                override fun onNewUrl(view: View?, openUrl: String, tag: String): Boolean {
                    // Each new URL is routed without clearing history, and true is returned for
                    // every one.
                    UrlRouter.openLink(openUrl, tag, false, false, clearHistory = false, flags = 0)
                    return true
                }

                override fun onLoadComplete() {
                    listener?.apply {  }
                }
            },
            listener?.getPageSign()?: ""
        )

        mWeb.addJavascriptInterface(ReaderJsBridge(), "reader");

        mWeb.setBackgroundResource(cn.obsavan.mbrowser.R.color.back)

        mWeb.config.enableJavascript = true
        mWeb.config.enableScript = false
        mWeb.config.enableAdblock = false
        mWeb.config.enableThirdAppOpen = false
        mWeb.ininConfig(mWeb.config)

        mStateBarView = FvStateBar(getContext())
        // The id lets the BELOW rule on the web view refer to this bar; that rule is added after
        // addView, which supplies the layout params being cast.
        mStateBarView.id = R.id.statebar

        mStateBarView.setBackgroundColor(App.getColor(R.color.back))

        addView(mStateBarView)
        addView(mWeb)

        (mWeb.layoutParams as LayoutParams).addRule(BELOW, R.id.statebar)
    }

    var strContent = ""

    fun setTitledContent(title: String, content: String){
        // The title is inserted unescaped: "Ch 1" and "<p>x</p>" give "<h3>Ch 1</h3><p>x</p>"; the
        // script call is posted to the UI thread, so this method may be called from any thread.
        strContent = "<h3>${title}</h3>${content}"

        // Let the page pull the new content through the "reader" bridge
        ThreadUtils.runOnUiThread { mWeb.evaluateJavascript("upContent()") }
    }

    interface ReaderListener {
        /**
         * Default sign used when an implementer does not override it; it is passed to the web view
         * at construction.
         */
        fun getPageSign(): String{
            return "h5reader"
        }

        fun onProgress(progress:Int)
        fun onTitle(title:String)

        fun onPageIndex(index: Int)

        fun fetchHttp(url: String): String{
            return ""
        }
    }

    inner class ReaderJsBridge {
        @JavascriptInterface
        @Throws(E2ParserException::class)
        fun e2Rex(rex:String,html:String): String {
            // Evaluates rex against html with a fresh JianLei on each call and returns the first
            // match.
            return SelectorEngine.evaluateFirst(JianLei(), html, rex)
        }

        @JavascriptInterface
        fun get0(url:String?): String?{
            // A null url yields null here, while get1 substitutes an empty string and getHttp
            // returns an empty string.
            url?:return null
            return NetRequestUtils.fetchDocumentHtml(url)
        }

        @JavascriptInterface
        fun get1(url: String?): String? {
            return NetRequestUtils.fetchHtml(0, url ?: "")
        }

        @JavascriptInterface
        fun getHttp(url: String?): String {
            // Delegates to the listener, whose default returns an empty string; having no listener
            // also yields an empty string.
            return listener?.fetchHttp(url?:"")?:""
        }

        @JavascriptInterface
        fun getFontSize(): Int {
            return try {
                // Any exception while reading, such as a stored value that is not an Int, falls
                // back to 16.
                App.getContext().getSharedPreferences("conf_reader", Context.MODE_PRIVATE).getInt("fontSize", 16)
            }catch (e:Exception){
                App.getContext().getSharedPreferences("conf_reader", Context.MODE_PRIVATE).edit().remove("fontSize")
                16
            }
        }

        @JavascriptInterface
        fun getContent(): String {
            return strContent
        }

        @JavascriptInterface
        fun goNext() {

        }

        @JavascriptInterface
        fun goPrev() {

        }

        @JavascriptInterface
        fun getVar(key: String): String? {
            return ""
        }

        @JavascriptInterface
        fun upFontSize(num: Int) {
            try {
                App.getContext().getSharedPreferences("conf_reader", Context.MODE_PRIVATE).edit().apply {
                    // The editor's apply() in this scope saves to disk asynchronously, while the
                    // in-memory value changes at once.
                    putInt("fontSize", num)
                    apply()
                }
            }catch (e:Exception){
                App.getContext().getSharedPreferences("conf_reader", Context.MODE_PRIVATE).edit().remove("fontSize")
            }
        }

        @JavascriptInterface
        fun upHeadColor(color: String) {
            App.withActivity {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException on a string it cannot parse.
                mStateBarView.setBackgroundColor(Color.parseColor(color))
            }
        }
    }

}
