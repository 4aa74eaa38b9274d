/*
 * Hosts a video page in an X5 WebView and controls its element with id videoPlay by injected
 * JavaScript. Page script reports progress, fullscreen changes and video info through the "webmx"
 * bridge, which forwards them to two listener lambdas. Once a load reaches 100, the stored start
 * position and speed are applied. The X5 custom view is placed in PageMg's fullscreen container.
 * Pause and resume are posted to the UI thread, call the page's pauseVideo/resumeVideo and then
 * the superclass timer and lifecycle methods.
 */
package cn.obsavan.page.ivue

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.page.ivue.videoplayer.VideoInfoType
import cn.wellalix.frame.view.WebwebVideoView
import com.blankj.utilcode.util.StringUtils

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

class X5PlayView(context: Context?) : WebView(context) {

    /**
     * Start position written to the element's currentTime, so it is in seconds; 0 or less means no
     * seek.
     */
    private var nStartProgress = 0
    /**
     * Last value pushed by the page through progress(); setSpeed treats a value above 0 as proof
     * that playback has started.
     */
    private var nCurProgress = 0
    /**
     * View given by onShowCustomView; onHideCustomView uses null here to know there is no
     * fullscreen to close.
     */
    private var xCustomView: View? = null

    init {
        // Bridge methods forward straight to the listeners without moving to the UI thread, so
        // listeners run on whatever thread the calls arrive on.
        addJavascriptInterface(JsBridge(), "webmx")

       setWebChromeClient(object:WebChromeClient() {
            // Kept so the fullscreen-exit lambda can tell X5 to restore the inline player.
            var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

            override fun onProgressChanged(webView: WebView, i: Int) {
                super.onProgressChanged(webView, i)
                // Only a fully loaded page (progress 100) gets the stored start position and
                // speed; intermediate values are ignored.
                if(i==100){
                    App.Companion.runOnUi {
                        // Values are put into the script unquoted, e.g. nStartProgress 90 and
                        // speed "1.5" give currentTime=90 and playbackRate=1.5.
                        if (nStartProgress > 0) evaluateJavascript("document.getElementById('videoPlay').currentTime=$nStartProgress", null)
                        if (!StringUtils.isEmpty(speed)) evaluateJavascript("document.getElementById('videoPlay').playbackRate=$speed", null)
                    }
                }
            }

            override fun onShowCustomView(
                view: View?,
                customViewCallback: IX5WebChromeClient.CustomViewCallback?
            ) {
                // Set before the early return, so a later onHideCustomView still sees a non-null
                // view and closes fullscreen.
                xCustomView = view
                // When a fullscreen view is already open, this call closes it instead of opening
                // another, and the new callback is not stored.
                if(PageMg.fullScreenView!=null){
                    try {
                        App.Companion.runOnUi { PageMg.closeFullScreen() }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                    return
                }
                this.customViewCallback = customViewCallback
                // Requires a non-null view; null throws here.
                val ctx = view!!.context

                val container = WebwebVideoView(ctx)
                container.bindX5Video(this@X5PlayView, view)
                try {
                    // PageMg passes false when fullscreen ends, and only then is
                    // onCustomViewHidden sent back to X5.
                    App.Companion.runOnUi { PageMg.setFullScreen({ if (!it) this.customViewCallback?.onCustomViewHidden() }, container) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    App.toast(e.toString())
                }
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                // Cleared on every hide, even when no custom view was recorded, so callers must
                // set it again afterwards.
                videoInfoListener = null
                if (xCustomView == null)
                    return
                xCustomView = null
                try {
                    App.Companion.runOnUi { PageMg.closeFullScreen() }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


        })

        init2()
    }

    inner class JsBridge {
        @JavascriptInterface
        fun callback(name: String?) {
        }

        @JavascriptInterface
        fun canplay(v: String?) {

        }

        @JavascriptInterface
        fun progress(v: Int) {
            // Stored before notifying, so setSpeed called from a listener already sees playback as
            // started.
            nCurProgress = v
            videoListener?.invoke(VideoInfoType.info_progress_change, v)
            // A null string tells this listener the int is a progress value; videoInfo sends the
            // JSON with 0 instead.
            videoInfoListener?.invoke(null, v)
        }

        @JavascriptInterface
        fun fullscreenStateChange(state: Int) {
            videoListener?.invoke(VideoInfoType.info_fullscreen_change,state)
        }

        @JavascriptInterface
        fun videoInfo(json: String) {
            videoInfoListener?.invoke(json, 0)
        }
    }

    /**
     * Single slot; assigning a new lambda replaces the previous one.
     */
    var videoInfoListener: ((String?, Int) -> Unit)? = null
    var videoListener : ((VideoInfoType, Int) -> Unit)? = null
    @JvmField
    var speed: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    private fun init2() {

        val settings = getSettings()
        settings.javaScriptEnabled = true
        settings.allowContentAccess = true
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.mediaPlaybackRequiresUserGesture = false
        settings.setGeolocationEnabled(false)
        settings.setNeedInitialFocus(false)

        // The extension exists only when the X5 core loaded; otherwise only the common settings
        // apply and a toast asks the user to switch the kernel.
        if(getX5WebViewExtension() != null){
            settingsExtension.setShouldTrackVisitedLinks(true)
            val data = Bundle()
            data.putBoolean("standardFullScreen", false)
            data.putBoolean("supportLiteWnd", true)
            data.putInt("DefaultVideoScreen", 1)
            x5WebViewExtension.invokeMiscMethod("setVideoParams", data)
        }else {
            App.toast("未成功加载X5内核\n\n请在设置 网页设置 将内核设置为X5，然后选择X5调试进行测试后使用。")
        }
    }


    fun setSpeed(speed: String?) {
        // Null or empty input keeps the previous speed.
        if(StringUtils.isEmpty(speed)) return
        this.speed = speed
        // Before any progress arrives the speed is only stored and is applied by the next load
        // reaching 100.
        if(nCurProgress > 0) {
            this.evaluateJavascript("document.getElementById('videoPlay').playbackRate=$speed",null)
        }
    }

    fun setStartProgress(startProgress: Int){
        // Takes effect only at the next load reaching 100.
        nStartProgress = startProgress
    }


    fun onKill() {

    }

    override fun onPause() {
        // Calling the superclass here directly is avoided; invokePause does it after the script.
        App.Companion.runOnUi { invokePause(this) }
    }

    override fun onResume() {
        App.Companion.runOnUi { invokeResume(this) }
    }

    /**
     * 获取子view
     */
    fun getChileView(view: View?) {
        if(view is ViewGroup) {
            if (view.childCount == 1 && view.getChildAt(0) is ViewGroup) {
                val group = view.getChildAt(0) as ViewGroup

            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
    }

    // 供伴生对象调用父类实现
    private fun superPauseTimers() {
        // Calling view.onPause() from the companion would re-enter the override and post again, so
        // these call the superclass directly.
        super.pauseTimers()
    }

    private fun superOnPause() {
        super.onPause()
    }

    private fun superResumeTimers() {
        super.resumeTimers()
    }

    private fun superOnResume() {
        super.onResume()
    }

    companion object {
        @JvmStatic
        fun invokePause(view: X5PlayView) {
            // evaluateJavascript is asynchronous, so the pause script is queued before timers
            // stop; its result goes to the empty onPauseCallback.
            view.evaluateJavascript("pauseVideo()") { onPauseCallback(it) }
            view.superPauseTimers()
            view.superOnPause()
        }

        @JvmStatic
        fun onPauseCallback(str: String?) {
        }

        @JvmStatic
        fun invokeResume(view: X5PlayView) {
            // Mirrors invokePause: queue resumeVideo(), then restart timers and the WebView.
            view.evaluateJavascript("resumeVideo()") { onResumeCallback(it) }
            view.superResumeTimers()
            view.superOnResume()
        }

        @JvmStatic
        fun onResumeCallback(str: String?) {
        }
    }


}
