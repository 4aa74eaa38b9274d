/*
 * Routes a WebView's navigation, error, resource, page-lifecycle and HTTP-auth callbacks to the
 * owning WebKt. Navigations and main-frame load errors first pass through 拦截扩展或改核, which can claim
 * a URL for WebView扩展提示页 handling. Navigations it does not claim are decided by onNewUrl. Resource
 * requests are answered from the first source that gives a result: an extension page response, a
 * locally cached asset, an empty response when onLoadRes returns true, or the default loader. HTTP
 * auth requests open a credential dialog whose buttons either pass the entered values to the
 * handler or cancel it.
 */
package cn.wellalix.page.web

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.text.InputType
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.LinearLayout

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.WebUtils
import cn.obsavan.page.web.webview.MWebKt
import cn.obsavan.page.web.webview.WebView扩展提示页
import cn.obsavan.toolutils.utils.isNullOrEmpty

class MVueClient(val mWeb: WebKt):WebViewClient() {
    companion object {

        /**
         * Builds a vertical name and password form in an AlertDialog. Because it is not
         * cancelable, the back key cannot close it, and the handler is settled only through one of
         * the two buttons.
         */
        fun showAuthDialog(view: WebView?, handler: HttpAuthHandler, activity: AppCompatActivity) {
            val nameEdit = EditText(activity)
            nameEdit.hint = activity.getString(R.string.名称)
            val passwordEdit = EditText(activity)
            passwordEdit.hint = activity.getString(R.string.密码)
            passwordEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            val dialogContent = LinearLayout(activity)
            dialogContent.orientation = LinearLayout.VERTICAL
            dialogContent.addView(nameEdit)
            dialogContent.addView(passwordEdit)
            val builder = AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.登录))
                .setView(dialogContent)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.确定), proceedWithCredentials(handler,nameEdit,passwordEdit))
                .setNegativeButton(activity.getString(R.string.取消), cancelAuthDialog(view, handler))

                .run {
                    // Without a WebView the dialog is never shown and the request is cancelled at
                    // once, so the handler is not left pending.
                    if (view != null) {
                        show()
                    } else {
                        handler.cancel()
                    }
                }
        }

        /**
         * Returns a click listener that reads both fields when the button is clicked, not when the
         * dialog is built, and passes the values to handler.proceed.
         */
        private val proceedWithCredentials = fun(handler: HttpAuthHandler, nameEdit:EditText,passwordEdit: EditText): (DialogInterface, Int) -> Unit {
            return { di: DialogInterface, _: Int ->
                handler.proceed(nameEdit.text.toString(), passwordEdit.text.toString())
                di.dismiss()
            }
        }

        private val cancelAuthDialog = fun(view: WebView?, handler: HttpAuthHandler): (DialogInterface, Int) -> Unit {
            return { di: DialogInterface, _: Int ->
                handler.cancel()
                di.dismiss()
                // This can only run from the shown dialog, and the dialog is shown only when view
                // was non-null.
                view!!.stopLoading()
            }
        }
    }

    var enableSSLSafeCheup:Boolean = true

    /**
     * Looks the URL up in WebUtils' local cache, and the first two characters of the cached value
     * choose how to answer. "as" serves an asset as JavaScript, "ax" serves one as CSS, and "nt"
     * returns an empty response.
     */
    private fun getLocalResFile(url:String):WebResourceResponse?
    {
        if(!url.isNullOrEmpty())
        {
            val res = WebUtils.getLocalResCache(url, false)
            if(res != null)
            {
                when(res.substring(0,2)){
                    "as"-> {//assets
                        // Drops the two-character tag and the character after it, and uses the
                        // rest as the asset path.
                        return getWebResourceResponse(res.substring(3), "text/javascript")
                    }
                    "ax"->{
                        return getWebResourceResponse(res.substring(3), "text/css")
                    }
                    "nt"->{
                        return WebResourceResponse(null, null, null)
                    }
                }

            }
        }
        // An empty URL, a missing cache entry or an unknown tag gives null, so
        // shouldInterceptRequest moves on to its next source.
        return null
    }

    private fun getWebResourceResponse(url:String,type:String):WebResourceResponse?
    {
        // Any failure while opening the asset, such as a missing file, yields null instead of an
        // exception, so the caller treats it as having no local copy.
        try {
            return WebResourceResponse(type, "UTF-8",  App.getContext().resources.assets.open(url))
        }catch (ex:Exception){
            return null
        }
    }

    /**
     * Returns true when the URL was taken over. A match from 是改核地址 triggers 请求改用火狐 with the
     * current page URL. A match from 是扩展页 is loaded through 载入扩展提示 when mWeb is an MWebKt, and
     * through loadUrl otherwise.
     */
    private fun 拦截扩展或改核(uri:String?):Boolean
    {
        if(WebView扩展提示页.是改核地址(uri))
        {
            WebView扩展提示页.请求改用火狐(mWeb.webData.url )
            return true
        }
        if(WebView扩展提示页.是扩展页(uri))
        {
            val extUrl = uri!!
            if(mWeb is MWebKt)mWeb.载入扩展提示(extUrl)
            else mWeb.loadUrl(extUrl)
            return true
        }
        return false
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // A URL claimed here has already been handled, so the default error handling is skipped.
        if(拦截扩展或改核(failingUrl))
        {
            return
        }
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        // Only main-frame failures are checked, so subresource errors always get the default
        // handling.
        if(request.isForMainFrame)
        {
            if(拦截扩展或改核(request.url.toString()))
            {
                return
            }
        }
        super.onReceivedError(view, request, error)
    }

    @SuppressLint("RequiresFeature")
    @RequiresApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
        // Returning true stops the WebView from loading the URL itself.
        if(拦截扩展或改核(request.url.toString()))
        {
            return true
        }
        val newUrl = request.url.toString()

        return mWeb.onNewUrl(newUrl,request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if(拦截扩展或改核(url))
        {
            return true
        }
        // A null URL is passed on as an empty string, with no request object.
        val newUrl = url ?: ""

        return mWeb.onNewUrl(newUrl,null)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        mWeb.onLoadStart()
    }

    override fun onPageFinished(webView: WebView?, s: String?) {
       // The finished listener is run through App.runOnSecondaryThread instead of inside this
       // callback, and a null URL becomes an empty string.
       App.runOnSecondaryThread {
           mWeb.nEventListener?.onFinished(webView,s ?: "")
       }
    }

    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        super.onReceivedClientCertRequest(view, request)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?
    ) {

        // App.withActivity supplies the activity as the receiver, and that activity hosts the
        // dialog.
        App.withActivity {
            showAuthDialog(view, handler,this)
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

    override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler, sslError: SslError?) {
        if (!enableSSLSafeCheup) {
            handler.proceed()
        } else {
            handler.cancel()
        }
    }

    override fun onFormResubmission(
        view: WebView?,
        dontResend: Message?,
        resend: Message?
    ) {
        super.onFormResubmission(view, dontResend, resend)
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        super.onPageCommitVisible(view, url)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val url = request.url.toString() ?: ""
        if(request.isForMainFrame)
        {
            // An extension page requested as the main frame gets the response from WebView扩展提示页.响应
            // before any cache lookup.
            if(WebView扩展提示页.是扩展页(url))
            {
                return WebView扩展提示页.响应(url)
            }
        }
        val res = getLocalResFile(url)
        if(res != null)
        {
            return res
        }
        // When onLoadRes returns true, the request is answered with an empty response instead of
        // being loaded.
        if( mWeb.onLoadRes(url,request.requestHeaders))
        {
            return WebResourceResponse(null, null, null)
        }
        return super.shouldInterceptRequest(view, request)
    }
}
