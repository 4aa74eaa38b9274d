/*
 * Runs MainActivity on the Gecko engine (webviewCore set to 1) and calls the GeckoSession
 * delegates straight from the test. One test sends an external response to the download window and
 * waits for the download task to reach status 5 and the Referer to be the page address. The same
 * test checks the error page built for a failed load. Others check a new-window link request and
 * the 火狐桥接.分发 bridge calls. Each test sets webviewCore back to 0 in a finally block, because the
 * setting outlives a test.
 */
package cn.obsavan.page.web.gecko

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import cn.wellalix.page.web.WebPage
import com.sun.net.httpserver.HttpServer
import engine.MDownloaderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mozilla.geckoview.AllowOrDeny
import org.mozilla.geckoview.GeckoSession
import org.junit.runner.RunWith
import org.mozilla.geckoview.WebRequestError
import org.mozilla.geckoview.WebResponse
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.net.InetSocketAddress
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.quietStart

/**
 * The Gecko engine's page: a response the engine doesn't show (a download) goes to the download window and, on
 * 下载, to the download manager, as the system WebView's downloads do; a failed load gets the built error page.
 */
@RunWith(RobolectricTestRunner::class)
class GeckoWebKtTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun downloadReachesTheDownloadManagerAndFailedLoadShowsTheErrorPage() {
        // 20,000 bytes of a repeating 0 to 250 pattern give the downloader a body larger than a
        // few bytes to fetch.
        val body = ByteArray(20_000) { (it % 251).toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler runs on the server's thread and records the Referer of the last request,
        // which the test checks after the download.
        var referer: String? = null
        server.createContext("/f.zip") { ex ->
            referer = ex.requestHeaders.getFirst("Referer")
            // A HEAD request gets length -1, meaning no body; a GET gets the whole array.
            ex.sendResponseHeaders(200, if (ex.requestMethod == "HEAD") -1 else body.size.toLong())
            if (ex.requestMethod != "HEAD") ex.responseBody.write(body)
            ex.close()
        }
        server.start()
        try {
            CrashHandler.crashHandling.set(true)
            SetupPrefs.putSetupBoolean("firstOpen", false)
            SetupPrefs.putSetupBoolean("securetips", false)
            SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
            // This is set before the activity is built so the opened page uses GeckoWebKt; the
            // finally block sets it back to 0.
            AppSettings.webviewCore = 1
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // the download folder (a temp folder here)
            val base = "http://127.0.0.1:${server.address.port}"
            // The VIEW intent makes the activity open the local a.html, which becomes the page
            // address sent as Referer.
            val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("$base/a.html"))).setup().get()
            idle()
            // Both casts fail unless the current page is a WebPage whose view is a GeckoWebKt.
            val kt = (activity.mainFragment!!.currentPage as WebPage).mWeb as GeckoWebKt
            val session = kt.取会话()

            // The test hands the delegate a zip response as if the engine had declined to show it,
            // which opens the download window.
            session.contentDelegate!!.onExternalResponse(session, WebResponse("$base/f.zip", mapOf("content-type" to "application/zip")))
            idle()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.downStart).performClick()
            val task = { MDownloaderFactory.create().getTasks().firstOrNull { it.url == "$base/f.zip" } }
            val end = System.currentTimeMillis() + 15000
            // Idles until the task's status is 5 or 15 seconds pass; a missing task counts as not
            // yet at 5.
            while (task()?.status != 5 && System.currentTimeMillis() < end) idle()
            assertEquals(5, task()!!.status)
            assertEquals("$base/a.html", referer)

            var page: String? = null
            // onLoadError returns a result whose value is read through accept; the page is
            // expected to be a URL whose text follows the first comma.
            session.navigationDelegate!!.onLoadError(session, "$base/x", WebRequestError(51, 3))!!.accept { page = it }
            // The decoded text after the comma must contain 连接超时 for the error built from these
            // two values.
            assertTrue(Uri.decode(page!!.substringAfter(",")).contains("连接超时"))
        } finally {
            server.stop(0)
            // The finally block restores the engine setting even when the download or the checks
            // fail.
            AppSettings.webviewCore = 0
        }
    }

    /** Opens http://127.0.0.1:9/a.html on the Gecko engine and hands the activity and the page's view to [block]. */
    private fun onGeckoPage(block: (MainActivity, GeckoWebKt) -> Unit) {
        // The try and finally restore webviewCore to 0 whatever block does, including when it
        // throws.
        try {
            quietStart()
            AppSettings.webviewCore = 1
            val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html"))).setup().get()
            idle()
            block(activity, (activity.mainFragment!!.currentPage as WebPage).mWeb as GeckoWebKt)
        } finally {
            AppSettings.webviewCore = 0
        }
    }

    /** A link that targets a new window opens its address in a page of its own. */
    @Test
    fun linkToANewWindowOpensItsPage() = onGeckoPage { activity, kt ->
        val session = kt.取会话()

        // The request targets a new window; its trigger URL is a.html.
        val request = GeckoSession.NavigationDelegate.LoadRequest("http://127.0.0.1:9/b.html", "http://127.0.0.1:9/a.html",
            GeckoSession.NavigationDelegate.TARGET_WINDOW_NEW, false, true)
        var answer: AllowOrDeny? = null
        session.navigationDelegate!!.onLoadRequest(session, request)?.accept { answer = it }
        idle()
        // The session's own load is denied, and the address is opened as the current page instead,
        // as the next check shows.
        assertEquals(AllowOrDeny.DENY, answer)
        // The current page is now the one loading b.html, read back through getUrl.
        assertEquals("http://127.0.0.1:9/b.html", (activity.mainFragment!!.currentPage as WebPage).mWeb!!.getUrl())
    }

    /** A page's bridge call reaches the methods marked for pages and no other public method of the bridge objects. */
    @Test
    fun bridgeCallsReachOnlyMethodsMarkedForPages() = onGeckoPage { _, kt ->
        assertEquals("""{"v":""}""", 火狐桥接.分发(kt, """{"t":"mx","m":"getweblogs","a":["x"]}"""))
        // getKt answers null, so this public method of the same bridge target is not reached the
        // way getweblogs is.
        assertEquals("""{"v":null}""", 火狐桥接.分发(kt, """{"t":"mx","m":"getKt","a":[]}"""))
        // The same null answer comes back for the target yy.
        assertEquals("""{"v":null}""", 火狐桥接.分发(kt, """{"t":"yy","m":"getWebkt","a":[]}"""))
    }
}
