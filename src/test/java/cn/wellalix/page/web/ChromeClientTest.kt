package cn.wellalix.page.web

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import app.action2.DialogHolder
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.quietStart

/** The page's chrome client (MVueChromeClient) answers JS dialogs and the file chooser through the activity. */
@RunWith(RobolectricTestRunner::class)
class ChromeClientTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun jsDialogsAndFileChooser() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html"))).setup().get()
        idle()
        val web = (activity.mainFragment!!.currentPage as WebPage).mWeb as WebView
        val client = shadowOf(web).webChromeClient!!
        val answers = ArrayList<String>()
        fun result() = JsResult { answers += if (it.result) "confirm" else "cancel" }

        // alert: closing its dialog releases the page
        assertTrue(client.onJsAlert(web, null, "hello", result()))
        idle()
        ShadowDialog.getLatestDialog().dismiss()
        idle()
        assertEquals(listOf("confirm"), answers)
        // confirm: the cancel button cancels (Robolectric's JsResult records a cancel itself)
        val asked = result()
        client.onJsConfirm(web, null, "sure?", asked)
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(shadowOf(asked).wasCancelled())

        // file chooser: the picked file reaches the page's callback
        var picked: Array<Uri>? = null
        client.onShowFileChooser(web, { picked = it }, null)
        idle()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val file = Uri.parse("content://files/1")
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(file))
        idle()
        assertEquals(listOf(file), picked!!.toList())
    }

    private fun startPage(): Pair<WebView, android.webkit.WebChromeClient> {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html"))).setup().get()
        idle()
        val web = (activity.mainFragment!!.currentPage as WebPage).mWeb as WebView
        return web to shadowOf(web).webChromeClient!!
    }

    /** A page asking for the location, refused in the dialog, gets its answer (a refusal). */
    @Test
    fun refusedLocationRequestIsAnswered() {
        val (_, client) = startPage()
        val answers = ArrayList<Boolean>()
        client.onGeolocationPermissionsShowPrompt("http://127.0.0.1:9/",
            GeolocationPermissions.Callback { _, allow, _ -> answers += allow })
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf(false), answers)
    }

    /** A page asking for the camera, refused in the dialog, has its request denied. */
    @Test
    fun refusedCameraRequestIsDenied() {
        val (_, client) = startPage()
        val answers = ArrayList<String>()
        client.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse("http://127.0.0.1:9/")
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<out String>?) { answers += "grant" }
            override fun deny() { answers += "deny" }
        })
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf("deny"), answers)
    }

    /** A page's beforeunload handler doesn't hold the navigation for good. */
    @Test
    fun beforeUnloadLetsThePageGo() {
        val (web, client) = startPage()
        val answers = ArrayList<Boolean>()
        client.onJsBeforeUnload(web, null, "leave?", JsResult { answers += it.result })
        idle()
        assertEquals(listOf(true), answers)
    }

    /** A link that opens a new window has its address opened in the app, as the page's own links are. */
    @Test
    fun newWindowOpensItsAddress() {
        val (web, client) = startPage()
        val transport = web.WebViewTransport()
        client.onCreateWindow(web, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        idle()
        val window = transport.webView!!
        shadowOf(window).webViewClient!!.shouldOverrideUrlLoading(window, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("http://127.0.0.1:9/b.html")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        idle()
        assertEquals("http://127.0.0.1:9/b.html", (web.context as MainActivity).mainFragment!!.currentPage?.PAGE_URL)
    }

    /** The page's video goes fullscreen; returns the page and the shown container (MultiActionLambda 9). */
    private fun showFullscreenVideo(): Pair<WebView, web.video.WebVideoContainer> {
        val (web, client) = startPage()
        client.onShowCustomView(View(web.context).apply { isClickable = true }, null)
        idle()
        val container = DialogHolder.view as web.video.WebVideoContainer
        DialogHolder.view = null
        return web to container
    }

    /** A tap on a page's fullscreen video (a tap, no drag) leaves its position alone: no seek to the start. */
    @Test
    fun tapOnFullscreenVideoDoesNotSeek() {
        val (web, container) = showFullscreenVideo()
        // at the screen's size
        container.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
        container.layout(0, 0, 320, 470)
        val t = SystemClock.uptimeMillis()
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160f, 200f, 0))
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160f, 200f, 0))
        idle()
        val script = shadowOf(web).lastEvaluatedJavascript ?: ""
        assertFalse(script, script.contains("currentTime = "))
    }

    /** Holding a finger on a page's fullscreen video plays it at the long-press speed (3.0). */
    @Test
    fun longPressOnFullscreenVideoSpeedsItUp() {
        val (web, container) = showFullscreenVideo()
        container.duration = 60
        val t = SystemClock.uptimeMillis()
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160f, 200f, 0))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        assertEquals("if(videoObj != null) videoObj.playbackRate=3.0", shadowOf(web).lastEvaluatedJavascript)
    }
}
