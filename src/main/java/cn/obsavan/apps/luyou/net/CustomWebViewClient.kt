/*
 * A WebViewClient that, when a page finishes loading, sends the page's HTML to JavaScript and
 * reports load errors through the callback held by the NetWebView it is given. It also decides
 * which navigations the WebView may follow: it reads the scheme in front of the first colon and
 * lets only http or https through. Any other scheme is blocked.
 */
package cn.obsavan.apps.luyou.net

import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import app.files.UrlUtils

import cn.obsavan.toolutils.utils.StringUtils

import java.util.regex.Pattern

class CustomWebViewClient(val callback: NetWebView) : WebViewClient() {


    override fun onPageFinished(view: WebView, url: String?) {
        // This hands the html element's innerHTML to window.local_obj.showSource. It only works if
        // the WebView exposes an object named local_obj to JavaScript.
        view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);")

        super.onPageFinished(view, url)


    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String,
    ) {
        // The error code is passed on with an empty string and null. The description and failing
        // URL are dropped.
        callback.callback.invoke(errorCode,"",null)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        val exec = UrlUtils.getExtension(url)
        // Returning null lets the WebView load the stylesheet or icon itself, as usual.
        if(exec == "css" || exec == "ico"){
            return null
        }
        return super.shouldInterceptRequest(view, request)
    }


    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        val u = "https?"

        var fs = ""
        if(!StringUtils.isNullOrEmpty(url)){
            val fs2 = StringUtils.substringBefore(url, ":")
            if(fs2 != null){
                if(!fs2.contains("/") && !fs2.contains("?") && !fs2.contains("=") && !fs2.contains(".")){
                    fs = fs2
                }
            }
        }

        var b: Boolean = fs == u
        if(b == false){
            b = try {
                if (StringUtils.isNullOrEmpty(
                        fs
                    ) || StringUtils.isNullOrEmpty(u)
                ) false else java.util.regex.Pattern.compile(
                    u, Pattern.CASE_INSENSITIVE
                ).matcher(fs).find()
            } catch (e: Exception) {
                // A pattern error counts as no match, so the URL is blocked.
                e.printStackTrace()
                false
            }
        }

        return !b //拦截

    }



    /**
     * The older string-based overload simply defers to the default behaviour.
     */
    override fun shouldInterceptRequest(view: WebView, url: String?): WebResourceResponse? {
        return super.shouldInterceptRequest(view, url)

    }

}
