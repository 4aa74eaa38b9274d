/*
 * Tests the download manager and download settings pages against a local com.sun HttpServer. The
 * server always serves a fixed 50,000-byte body for /ok.bin, but serves /late.bin only after the
 * late flag is set, so one download finishes and the other fails at first. Tasks are started
 * through WebUtils.download_mtools, read back from MDownloaderFactory filtered by the server's
 * base URL, and polled with waitFor. The holder helper lays out a RecyclerView so that a row's
 * view exists before it is clicked. The settings test picks the second entry of the downloader
 * dialog and checks AppSettings and the first row's value.
 */
package cn.obsavan.page.extend

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.page.ivue.listview.ListView
import app.action2.UrlRouter
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.WebUtils
import com.sun.net.httpserver.HttpServer
import engine.MDownloaderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find

/**
 * The download manager page (m:download) lists a finished and a failed download; retry restarts the
 * failed one (it lands once the server has the file); delete (record and file) removes both.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadPageTest {
    @After
    fun waitForBackground() = idleBackground()

    /**
     * Measuring and laying out the list forces it to bind its rows; the !! fails if pos lies
     * outside what fits in 1920 pixels.
     */
    private fun holder(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Idles until what() holds or 15 seconds pass; it returns in either case, so a timeout shows
     * up as a failure of the asserts that follow.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!what() && System.currentTimeMillis() < end) idle()
    }

    @Test
    fun finishedAndFailedRecordsShowRetryRestartsAndDeleteRemovesFileAndRecord() {
        // Byte i is i mod 251, so byte 300 is 49; only the downloaded length is compared later.
        val body = ByteArray(50_000) { (it % 251).toByte() }
        var late = false
        // Port 0 lets the system pick a free port, which is read back from server.address below.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            if (ex.requestURI.path != "/ok.bin" && !(late && ex.requestURI.path == "/late.bin")) {
                ex.sendResponseHeaders(404, -1); ex.close(); return@createContext
            }
            // For HEAD, -1 sends no body; for other methods, the exact body length is declared
            // before the bytes are written.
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
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment!!
            val dir = File(main.requireContext().filesDir, "dl")
            val base = "http://127.0.0.1:${server.address.port}"
            // Reads the task list fresh on each call and keeps only the tasks for this server's
            // base URL.
            val tasks = { MDownloaderFactory.create().getTasks().filter { it.url.startsWith(base) } }
            WebUtils.download_mtools("ok.bin", dir.path, "$base/ok.bin", null)
            WebUtils.download_mtools("late.bin", dir.path, "$base/late.bin", null)
            // The sorted statuses must be exactly 4 and 5, one for each task; later, both tasks
            // reach 5 once late.bin lands.
            waitFor { tasks().map { it.status }.sorted() == listOf(4, 5) }

            UrlRouter.openInApp("m:download"); idle()
            val page = main.currentPage!!.requireView().find(DownloadPage::class.java)!!
            val names = { l: ListView -> l.list!!.map { it.name } }
            assertTrue("ok.bin" in names(page.listDownloadComplete) && "late.bin" !in names(page.listDownloadComplete))
            // The failed download stays in the in-progress list, and its row button must read 重试.
            val failed = names(page.listDownloadIng).indexOf("late.bin")
            assertEquals(main.getString(R.string.重试), page.listDownloadIng.list!![failed].button)

            // Setting late before the retry lets the server answer /late.bin with the body this
            // time.
            late = true
            holder(page.listDownloadIng, failed).findViewById<View>(R.id.btn).performClick()
            // Waits until every task reports 5 and late.bin has moved to the complete list; the
            // file's length must then match the 50,000 bytes served.
            waitFor { tasks().all { it.status == 5 } && "late.bin" in names(page.listDownloadComplete) }
            assertEquals(body.size.toLong(), File(dir, "late.bin").length())

            // Long-pressing the finished row opens a menu dialog whose position 2 is the delete
            // entry; that entry opens a confirm dialog whose positive button also deletes the
            // file.
            holder(page.listDownloadComplete, names(page.listDownloadComplete).indexOf("ok.bin")).performLongClick(); idle()
            holder(ShadowDialog.getLatestDialog().window!!.decorView.find(RecyclerView::class.java)!!, 2).performClick(); idle() // 删除
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()           // 同时删除文件
            // Afterwards only the late.bin task may remain, and ok.bin must have left both the
            // list and the disk.
            waitFor { tasks().size == 1 && "ok.bin" !in names(page.listDownloadComplete) }
            assertTrue(!File(dir, "ok.bin").exists())
            assertEquals(listOf("late.bin"), tasks().map { it.fileName })
            assertTrue("ok.bin" !in names(page.listDownloadComplete) && "late.bin" in names(page.listDownloadComplete))
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }

    /** Download settings (m:set-download): choosing IDM as the downloader is stored where the program reads it and shown in its row. */
    @Test
    fun downloadSettingsStoreTheChosenDownloader() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment!!
        UrlRouter.openInApp("m:set-download"); idle()
        val list = main.currentPage!!.requireView().find(DownloadSettingView::class.java)!!.find(RecyclerView::class.java)!!
        // Row 0 of the settings list is the downloader row; in its dialog, position 1 is IDM,
        // which must be stored as downloaderType 1.
        holder(list, 0).performClick(); idle()                                                           // 下载器
        holder(ShadowDialog.getLatestDialog().window!!.decorView.find(RecyclerView::class.java)!!, 1).performClick(); idle() // IDM
        assertEquals(1, app.settings.AppSettings.downloaderType)
        // The first EdListItem in the settings adapter's data must now show IDM as its value.
        assertEquals("IDM", (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.filterIsInstance<cn.nr19.u.view.list.list_ed.EdListItem>()[0].value)
    }
}
