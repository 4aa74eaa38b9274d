/*
 * Tests the download window that WebUtils.download opens. Each test starts quietly with a built
 * MainActivity. It calls download and reads the latest dialog, pressing downStart where the
 * download is meant to go on. The first test serves a small file locally and polls the downloader
 * for the task. The others check the failure toast for a non-base64 data URL and the name taken
 * from a Content-Disposition with a bare percent sign.
 */
package cn.obsavan.page.web

import android.view.View
import android.widget.TextView
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import com.sun.net.httpserver.HttpServer
import engine.MDownloaderFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

/**
 * The built-in download window: a long name is shown shortened but saved whole, an inline image that is no
 * base64 fails with a message, and a disposition name with a bare percent sign still opens the window.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadDialogTest {
    @After
    fun waitForBackground() = idleBackground()

    private fun start() {
        quietStart()
        // The activity is built only for its side effects; the tests reach the dialog through
        // ShadowDialog, not through the activity.
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    @Test
    fun aLongNameIsSavedWhole() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/f.zip") { ex ->
            ex.sendResponseHeaders(200, if (ex.requestMethod == "HEAD") -1 else 3)
            if (ex.requestMethod != "HEAD") ex.responseBody.write(byteArrayOf(1, 2, 3))
            ex.close()
        }
        server.start()
        try {
            start()
            val url = "http://127.0.0.1:${server.address.port}/f.zip"
            // The name is 100 letters plus .zip, long enough to be shortened in the window while
            // the task must keep it whole.
            val name = "a".repeat(100) + ".zip"
            WebUtils.download(name, url)
            idle()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.downStart).performClick()
            val task = { MDownloaderFactory.create().getTasks().firstOrNull { it.url == url } }
            val end = System.currentTimeMillis() + 15000
            // Idles until the downloader holds a task for the address, or until 15 seconds have
            // passed.
            while (task() == null && System.currentTimeMillis() < end) idle()
            // The task's fileName must equal the full 104-character name, not the shortened one
            // shown.
            assertEquals(name, task()!!.fileName)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun anInlineImageThatIsNoBase64FailsWithAMessage() {
        start()
        // The data URL carries no ;base64 marker, so its content is percent-encoded text.
        WebUtils.download(null, "data:image/svg+xml,%3Csvg%20xmlns%3D%27http%3A%2F%2Fwww.w3.org%2F2000%2Fsvg%27%2F%3E")
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.downStart).performClick()
        idle()
        // The expected text comes from the same resource as the app's 下载失败 string, read through
        // the dialog's context.
        assertEquals(ShadowDialog.getLatestDialog().context.getString(R.string.下载失败), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDispositionNameWithABarePercentSignOpensTheWindow() {
        start()
        // Nothing is fetched from this address; the window has only to open and show the name.
        WebUtils.download(null, "http://127.0.0.1:9/get", contentDisposition = "attachment; filename=50%off.zip")
        idle()
        // The name is shown exactly as given, percent sign included.
        assertEquals("50%off.zip", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.downName).text.toString())
    }
}
