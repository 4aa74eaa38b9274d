/*
 * Hosts a status bar strip above an MWebKt web view that shows reader pages built from the
 * "reader/index.html" asset. loadHtml fills that template's ##head## and ##body## placeholders and
 * loads it. setTitledContent stores markup in strContent and calls the page's upContent(), and the
 * page can read the stored markup back through the "reader" bridge's getContent. Title, progress
 * and load events go to the optional Listener, while clicked links are sent to UrlRouter. The
 * bridge also exposes font-size storage, HTTP fetches and header colouring.
 */
package cn.obsavan.page.read

import android.content.Context
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout
import androidx.compose.animation.h_2
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvStateBar
import cn.obsavan.page.web.webview.MWebKt
import cn.nr19.jian.JianUtils
import cn.nr19.jian.exception.E2ParserException
import cn.nr19.jian.`object`.JianLei
import com.blankj.utilcode.util.ThreadUtils
import g0.c_2
import mweb.MWebListener
import app.files.FileUtils2

class H5ReaderView(context: Context,var listener: Listener?):RelativeLayout(context) {
    lateinit var mWeb: MWebKt
    lateinit var mStateBarView: FvStateBar
    /**
     * Read only through getContent; it stays "" until setTitledContent runs.
     */
    var strContent:String = ""

    interface Listener{
        val pageSign:String

        fun onLoadComplete()
        fun onHeadColorChanged(color:Int)
        fun onTitleChanged(title:String)
        fun onProgress(progress: Int)
        fun fetchHttp(url:String):String
    }


    init {
        setBackgroundColor(App.getColor(R.color.back))

        val mWebClient = object : MWebListener(){
            override fun onReceivedTitle(title: String, s: String?) {
                listener?.onTitleChanged(title)
            }

            override fun onLoadComplete() {
                listener?.onLoadComplete()
            }

            override fun onProgressChanged(view: View?, newProgress: Int) {
                listener?.onProgress(newProgress)
            }

            // Returning true after routing keeps the web view from loading the link itself, so the
            // reader page stays in place.
            override fun onNewUrl(view: View?, url: String, referer: String): Boolean {
                UrlRouter.openLink(url, referer, false, false, false, false, 0)
                return true
            }

            override fun onStart() {
                super.onStart()
            }
        }

        // A null listener gives an empty page sign, and every forwarded event is then dropped.
        mWeb = MWebKt(context,mWebClient,listener?.pageSign?:"")
        mWeb.addJavascriptInterface(WebMx2(), "reader")
        mWeb.setBackgroundResource(R.color.back)
        // JavaScript must stay on for the reader bridge to be callable; the other features are
        // switched off, and ininConfig applies the settings.
        mWeb.config.enableJavascript = true
        mWeb.config.enableScript = false
        mWeb.config.enableAdblock = false
        mWeb.config.enableThirdAppOpen = false
        mWeb.ininConfig(mWeb.config)


        mStateBarView = FvStateBar(context).apply {
            // The id is set before adding so that the BELOW rule can refer to it.
            id = R.id.statebar
            setBackgroundColor(App.getColor(R.color.back))
        }
        addView(mStateBarView)

        addView(mWeb)

        // addView has already given mWeb RelativeLayout params, so the cast holds, and the rule
        // takes effect on the next layout.
        val lp = mWeb.layoutParams as LayoutParams
        lp.addRule(BELOW, R.id.statebar)
    }

    fun loadHtml(referer:String,head:String,body:String){
        App.withWebPage {
            // An empty referer falls back to a fixed base URL, so the page always has an origin.
            val ref = if(referer.isEmpty())"http://www.reader.example" else referer
            // A missing asset gives "", so both replacements do nothing and an empty page loads.
            var html = FileUtils2.readAsset(App.getContext(), "reader/index.html")?:""
            html = html.replace("##head##",head)
            html = html.replace("##body##",body)
            mWeb.loadDataWithBaseURL(ref,html,"text/html","UTF-8",null)
        }
    }

    fun setTitledContent(title:String,content:String){
        // Example: "Ch 1" and "<p>x</p>" give "<h3>Ch 1</h3><p>x</p>"; HTML in the title stays
        // markup.
        strContent = "<h3>$title</h3>$content"
        // Callers may be on any thread, but evaluateJavascript needs the UI thread.
        ThreadUtils.runOnUiThread {
            refreshContent(this)
        }
    }

    /**
     * Bridge methods run on the web view's JavaScript thread, not the UI thread; this class is
     * inner so that it can use this view's state.
     */
    inner class WebMx2{

        @JavascriptInterface
        fun getContent():String{
            return strContent
        }

        @JavascriptInterface
        @Throws(E2ParserException::class)
        fun e2Rex(code: String, rule: String): String {

            // A fresh JianLei is built on each call, so no state carries between calls.
            return JianUtils.e2Rex(JianLei(), code, rule)

        }

        @JavascriptInterface
        fun get0(url:String?):String?{
            // A null url returns null without fetching, whereas get1 passes "" instead.
            return if(url == null) null else NetUtils.fetch(url)
        }

        @JavascriptInterface
        fun get1(url:String?):String?{
            return NetUtils.get(url?:"")
        }

        @JavascriptInterface
        fun getFontSize(): Int {
            return try {
                val sp = App.getContext().getSharedPreferences("conf_reader", 0)
                // 16 is returned when no size is stored or reading throws.
                sp.getInt("fontSize", 16)
            }catch (e:Exception){
                h_2.f(App, "conf_reader", 0, "fontSize")
                16
            }
        }

        @JavascriptInterface
        fun upFontSize(size: Int){
            try {
                val sp = App.getContext().getSharedPreferences("conf_reader", 0)
                // apply() updates the in-memory value at once, so an immediate getFontSize already
                // sees the new size.
                sp.edit().also {
                    it.putInt("fontSize", size)
                    it.apply()
                }
            }catch (e:Exception){
                h_2.f(App, "conf_reader", 0, "fontSize")
            }
        }

        @JavascriptInterface
        fun upHeadColor(color:String){
            App.withWebPage {
                try{
                    // Any failure while parsing or applying the colour is ignored, and the bar and
                    // listener keep their old state.
                    val c = c_2.g(color).toInt()
                    mStateBarView.setBackgroundColor(c)
                    listener?.onHeadColorChanged(c)
                }catch (e:Exception){}
            }
        }

        @JavascriptInterface
        fun getVar(varSign: String):String?{
            return ""
        }

        @JavascriptInterface
        fun getHttp(url: String?):String{
            // A null url is passed as "", and with no listener the result is "".
            return listener?.fetchHttp(url?:"")?:""
        }

        @JavascriptInterface
        fun goPrev(){

        }

        @JavascriptInterface
        fun goNext(){

        }
    }

    companion object{
        fun refreshContent(view:H5ReaderView){
            view.mWeb.evaluateJavascript("upContent()")
        }
    }
}
