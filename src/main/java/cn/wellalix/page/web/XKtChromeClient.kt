/*
 * Connects the X5 web engine's browser-chrome events for one WebKt page to the app's UI. Script
 * dialogs become confirm dialogs, toasts and prompts. Title and progress updates are written into
 * mWeb.webData and passed on to mWeb.nEventListener. New-window requests become background pages
 * or are redirected into the current page. Full-screen video is wrapped in a VideoContainer and
 * shown through activity actions, and file picks go through a content chooser whose result comes
 * back through the activity's callbackListener.
 */
package cn.wellalix.page.web

import actions.BeforeUnloadAction
import actions.ShowCustomViewAction
import actions.VideoState
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Message
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.utils.ConfirmDialog
import cn.obsavan.apps.utils.ToastUtils
import cn.obsavan.mbrowser.R
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import fullscreen.HideCustomViewAction
import player.VideoContainer

/**
 * Receives the chrome callbacks for the page held in mWeb, and reads and updates its ctx, webData
 * and nEventListener.
 */
class XKtChromeClient(var mWeb: WebKt): WebChromeClient() {

    /**
     * Holds the callback from the last custom view that was shown. The hide lambda built in
     * onShowCustomView reads this field when it runs, so a later show changes which callback it
     * reports to.
     */
    private var nCallback: IX5WebChromeClient.CustomViewCallback? = null

    override fun getDefaultVideoPoster(): Bitmap? {
        return try {
            // If decoding throws, the engine's own default poster is returned instead.
            BitmapFactory.decodeResource(mWeb.ctx.resources, R.mipmap.baidi)
        }catch (e: Exception) {
            super.getDefaultVideoPoster()
        }
    }

    override fun onJsBeforeUnload(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // The action is posted and the result is confirmed at once, so the unload goes ahead
        // without waiting for the user. Returning true keeps the engine's own dialog from
        // appearing.
        App.withActivity(BeforeUnloadAction())
        result?.confirm()
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // The script stays blocked until the dialog reports a choice: index 0, the first button,
        // confirms, and any other index cancels.
        App.withActivity(
            ConfirmDialog(
                null,
                message ?: "",
                App.getString(R.string.确定),
                App.getString(R.string.取消)
            ){ index->
                if(index==0) {
                    result?.confirm()
                }
                else {
                    result?.cancel()
                }
            })
        return true
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        ToastUtils.toast(message?:"")
        // the alert is shown as a toast, so release the blocked script right away
        result?.confirm()
        return true
    }

    override fun onJsPrompt(
        view: WebView,
        url: String?,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        // The typed text goes back to the script through result.confirm when the prompt's callback
        // runs.
        ToastUtils.prompt(null, message, defaultValue){
            result.confirm(it)
        }
        return true
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        App.withActivity {
            // A null title is stored as an empty string, and the URL is refreshed from the view at
            // the same time, so the listener gets a matching title and URL.
            mWeb.webData.title = title ?: ""
            mWeb.webData.updateUrl(view.url ?: "")
            mWeb.nEventListener?.onReceivedTitle(mWeb.webData.title, mWeb.webData.url)
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // Repeated reports of the same value are dropped before any state changes.
        if(mWeb.webData.progress == newProgress) return

        // Load start is marked at the first report of 20 or more. For the sequence 10, 45, 100: 10
        // does nothing; 45 sets loadStarted and calls onLoadStart when pageState is ready, or
        // putStateScript otherwise; 100 clears the flag.
        if (!mWeb.webData.loadStarted) {
            if(newProgress >= 20) {
                mWeb.webData.loadStarted = true
                if(mWeb.webData.pageState == PageState.ready) {
                    mWeb.onLoadStart()
                }else {
                    mWeb.putStateScript()
                }
            }
        }
        if (newProgress == 100) {
            // webData.progress still holds the previous value here, because it is updated last. A
            // jump from 10 straight to 100 sets loadStarted in the block above and leaves it set,
            // because the prior value is under 20.
            if (mWeb.webData.progress >= 20) {
                mWeb.webData.loadStarted = false
            }
        }
        App.runOnUi {
            mWeb.nEventListener?.onProgressChanged(view, newProgress)
        }
        mWeb.webData.progress = newProgress
    }

    override fun onCreateWindow(webView: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // a user-opened window becomes a new background page; any other one is
        // caught by a throwaway view that sends its navigation to the current page
        if(isUserGesture) {
            App.withTabManager { it ->
                WebPage.create {
                    if(it is WebView) {
                        // The engine waits on resultMsg for the view that will load the new
                        // window, and only a WebView from WebPage.create is handed over.
                        val transport = resultMsg.obj as WebView.WebViewTransport
                        transport.webView = it
                        resultMsg.sendToTarget()
                    }
                }.also { item->
                    it.addPage(item, false, false)
                }
            }
        }
        else {
            App.withActivity { val context = this
                val newWV = WebView(context)
                // Both overloads send the requested URL to mWeb.onNewUrl and return true, so the
                // throwaway view itself never loads anything.
                newWV.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        webView: WebView,
                        url: String
                    ): Boolean {
                        mWeb.onNewUrl(url, null)
                        return true
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: WebResourceRequest
                    ): Boolean {
                        mWeb.onNewUrl(request.url.toString(), null)
                        return true
                    }
                }
                // Sending the message makes the engine pass the new window's navigation to newWV.
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWV
                resultMsg.sendToTarget()
            }
        }
        return true
    }

    override fun onCloseWindow(view: WebView?) {
    }

    override fun onHideCustomView() {
        try {
            App.withActivity(HideCustomViewAction(1))
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
        // When a video is already marked current, the request closes the full-screen view instead
        // and returns without storing this callback.
        if (VideoState.current != null) {
            try {
                App.withActivity(HideCustomViewAction(1))
            }catch (e: Exception) {
                e.printStackTrace()
            }

            return
        }
        nCallback = callback
        // The custom view is wrapped in a container attached to this page and then shown through
        // ShowCustomViewAction.
        val vc = VideoContainer(view!!.context)
        vc.attach(mWeb, view)

        val c : (Boolean) -> Unit = { v->
            if(v!=true) {
                nCallback?.onCustomViewHidden()
            }
        }
        try {
            App.withActivity(ShowCustomViewAction(vc, c))
        }catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.toast(e.toString())
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // Returning true marks every console message as handled, so the default console handling
        // does not run.
        return true
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        App.withActivity { val activity = this
            // Runs when the activity gets the chooser result, and does not look at requestCode.
            // results stays null when the result is not RESULT_OK or carries no data.
            activity.callbackListener = callback@ { requestCode: Int, resultCode: Int, data: Intent? ->

                var results: Array<Uri>? = null
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val dataString = data.dataString
                    val clipData = data.clipData
                    if (clipData != null) {
                        results = Array(clipData.itemCount) { index ->
                            clipData.getItemAt(index).uri
                        }
                    }
                    // When both are present, the single data URI replaces the clip list, so the
                    // callback then gets exactly one element.
                    if (dataString != null)
                        results = arrayOf(Uri.parse(dataString))
                }
                filePathCallback?.onReceiveValue(results)
            }
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            // Request code 3 goes to the activity, and the listener set just above handles
            // whatever result comes back.
            activity.startActivityForResult(Intent.createChooser(intent, "File Browser"), 3)
        }

        return true
    }

    override fun onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt()
    }
}
