package cn.obsavan.ativitity

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.mbrowser.R
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After

/**
 * The crash report the last run left (files/pending_crash.txt) is found on the next start (CrashCheckTask kind 2):
 * with 崩溃自动上报 off the user is asked (反馈/忽略), and 反馈 posts it with the user's words to the feedback
 * address under the remoteBase setting; with it on, it is posted without asking.
 */
@RunWith(RobolectricTestRunner::class)
class CrashFeedbackTest {

    @After
    fun waitForBackground() = idleBackground()

    private fun startWithPendingCrash(port: Int, autoReport: Boolean) {
        CrashHandler.crashHandling.set(true)
        CrashHandler.reported = false
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:$port")
        AppSettings.crashAutoReport = autoReport
        CrashHandler.writeCrashLog(Thread.currentThread(), IllegalStateException("boom"))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    private fun withServer(block: (Int, LinkedBlockingQueue<JSONObject>) -> Unit) {
        val posted = LinkedBlockingQueue<JSONObject>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v1/feedback") { ex ->
            posted.add(JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8)))
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        server.start()
        try {
            block(server.address.port, posted)
        } finally {
            server.stop(0)
            AppSettings.crashAutoReport = true // the setting's default, for the tests that follow in this JVM
            CrashHandler.reported = false
        }
    }

    private fun waitPosted(posted: LinkedBlockingQueue<JSONObject>): JSONObject {
        var got: JSONObject? = null
        repeat(100) { if (got == null) { idle(); got = posted.poll(100, TimeUnit.MILLISECONDS) } }
        return got!!
    }

    @Test
    fun pendingCrashIsOfferedAndFeedbackPostsIt() = withServer { port, posted ->
        startWithPendingCrash(port, false)
        val prompt = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .first { shadowOf(it).title.toString() == "检测到异常记录" }
        assertEquals("忽略", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick() // 反馈
        idle()
        val input = ShadowDialog.getLatestDialog()
        input.findViewById<EditText>(R.id.td0).setText("opened a page")
        input.findViewById<View>(R.id.btn0).performClick()

        val report = waitPosted(posted)
        assertEquals("opened a page", report.getString("msg"))
        assertTrue(report.getString("content").contains("boom"))
        idle()
        assertFalse(CrashHandler.pendingCrashFile().exists())
    }

    @Test
    fun autoReportPostsWithoutAsking() = withServer { port, posted ->
        startWithPendingCrash(port, true)
        val report = waitPosted(posted)
        assertTrue(report.getString("content").contains("boom"))
        assertTrue(ShadowDialog.getShownDialogs().none { it is AlertDialog && shadowOf(it).title.toString() == "检测到异常记录" })
    }

    /**
     * A framework crash caught where the handler re-enters the main loop has only the handler's own frame
     * from the app; that frame is not the crash site, so two different framework crashes keep apart.
     */
    @Test
    fun handlerFrameIsNotTheCrashSite() {
        CrashHandler.crashHandling.set(true)
        fun crash(cls: String, method: String) = IllegalStateException("boom").apply {
            stackTrace = arrayOf(StackTraceElement(cls, method, null, 1),
                StackTraceElement("cn.obsavan.apps.CrashHandler", "handleUncaught", null, 2))
        }
        val a = with(CrashHandler) { crash("android.view.View", "draw").fingerprint() }
        val b = with(CrashHandler) { crash("android.widget.TextView", "onMeasure").fingerprint() }
        assertTrue(a != b)
    }
}
