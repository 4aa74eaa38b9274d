/*
 * Passes X5 WebView events to the owning WebKt, which decides how navigation and resources are
 * handled. Both shouldOverrideUrlLoading overloads go to onNewUrl, and page starts reach
 * onLoadStart. Each intercepted resource is first looked up in the local cache and then offered to
 * onLoadRes. HTTP authentication challenges open a username and password dialog on the current
 * activity. The other overrides keep the base client's behaviour.
 */
package cn.wellalix.page.web

import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Message
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import cn.obsavan.apps.App
import com.blankj.utilcode.util.StringUtils
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.io.IOException
import cn.obsavan.page.web.WebUtils

class XKtClient(
    val mWeb: WebKt
) : WebViewClient() {

    /**
     * URL 变化
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        // The host's return value is passed straight through, so true stops the WebView from
        // loading the URL itself.
        return mWeb.onNewUrl(request.url.toString(),request)
    }
    /**
     * URL 变化
     */
    override fun shouldOverrideUrlLoading(ctx: WebView?, url: String?): Boolean {
        // This older overload has no request object, so a null URL becomes an empty string and the
        // request argument is null.
        return mWeb.onNewUrl(url ?: "",null)
    }


    /**
     * 获取本地缓存资源
     */
    private fun getLocalResFile(url: String): WebResourceResponse?{
        if(StringUtils.isEmpty(url)) return null
        val resValue = WebUtils.getLocalResCache(url, false) ?: return null
        // The first two characters of the cache value pick the action. "as" serves a bundled
        // asset, "nt" returns an empty response in place of the network load, and any other prefix
        // lets the request go to the network.
        return when (resValue.substring(0, 2)) {
            "as" -> {
                // The asset path starts at index 3, which skips the character after the two-letter
                // prefix.
                getWebResourceResponse(resValue.substring(3))
            }
            "nt" -> {
                WebResourceResponse(null, null, null)
            }
            else -> {
                null
            }
        }
    }

    /**
     * 获取响应
     */
    private fun getWebResourceResponse(url: String): WebResourceResponse? {
        return try {
            val localCopy = mWeb.ctx.resources.assets.open(url)
            // Every asset is labelled as UTF-8 JavaScript, whatever its file type. The open stream
            // is handed to the response for the WebView to read. A missing asset gives null, so
            // the request then loads normally.
            WebResourceResponse("text/javascript", "UTF-8", localCopy)
        } catch (e: IOException) {
            null
        }
    }

    /**
     * 表单重发
     */
    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        super.onFormResubmission(view, dontResend, resend)
    }

    /**
     * 页面开始加载
     */
    override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {
        super.onPageStarted(webView, s, bitmap)
        // The host is notified after the base handling has run.
        mWeb.onLoadStart()
    }



    //加载错误
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
    }

    /**
     * 需要认证请求时
     */
    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?
    ) {
        //显示 登陆 Dialog
        App.withActivity { val ctx = this
            val usernameInput = EditText(ctx)
            usernameInput.hint = "名称"

            val passwordInput = EditText(ctx)
            passwordInput.hint = "密码"
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)

            val layout = LinearLayout(ctx)
            layout.orientation = LinearLayout.VERTICAL
            layout.addView(usernameInput)
            layout.addView(passwordInput)

            // Back presses and outside touches cannot close the dialog, so the handler is settled
            // only through a button: proceed with the typed credentials, or cancel.
            val builder = AlertDialog.Builder(ctx)
                .setTitle("登录")
                .setView(layout)
                .setCancelable(false)
                //用户 确定登录
                .setPositiveButton("确定") { dialog, _ ->
                    handler.proceed(usernameInput.text.toString(), passwordInput.text.toString())
                    dialog.dismiss()
                }
                // 用户选择取消登录
                .setNegativeButton("取消") { dialog, _ ->
                    handler.cancel()
                    dialog.dismiss()
                    // Cancelling also stops the page load, so the WebView is not left waiting on
                    // the challenge.
                    view!!.stopLoading()
                }
            // If there is no WebView, the challenge is cancelled at once and no dialog is shown.
            if (view != null) {
                builder.show()
            } else {
                handler.cancel()
            }
        }
    }

    override fun onReceivedLoginRequest(
        view: WebView?,
        realm: String?,
        account: String?,
        args: String?
    ) {
        super.onReceivedLoginRequest(view, realm, account, args)
    }

    /**
     * 获取资源请求
     */
    override fun shouldInterceptRequest(
        mWebView:WebView?,
        request: WebResourceRequest
    ): WebResourceResponse? {

        val tme = System.currentTimeMillis()
        val url = request.url.toString()
        // A cache hit is returned before the host is asked, so onLoadRes never sees those URLs.
        val res = getLocalResFile(url)
        if(res!=null) return res
        val isRun = mWeb.onLoadRes(url,request.requestHeaders)
        // If the host reports that it handled the URL, an empty response replaces the network
        // load. Otherwise null lets the WebView fetch the resource itself.
        return if(isRun) WebResourceResponse(null,null,null) else null
    }



}
