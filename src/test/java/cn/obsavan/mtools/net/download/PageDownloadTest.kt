/*
 * Serves a 200000-byte pattern at /f.bin from an HttpServer on a free local port, with 404 for any
 * other path. Each test starts a download through WebUtils.download_mtools, then polls the
 * downloader's task list for the record with the matching save path. A good file must end with
 * status 5 and identical bytes, and a missing one with status 4.
 */
package cn.obsavan.mtools.net.download

import cn.obsavan.page.web.WebUtils
import com.sun.net.httpserver.HttpServer
import engine.MDownloaderFactory
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress

/** A page's download (WebUtils.download_mtools, the built-in downloader) against a file server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class PageDownloadTest {
    private lateinit var server: HttpServer
    /**
     * Byte i is i*31 mod 251, for example byte 9 is 279 mod 251 = 28, so a misplaced or repeated
     * chunk shows in the byte comparison.
     */
    private val body = ByteArray(200_000) { (it * 31 % 251).toByte() }

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            if (ex.requestURI.path != "/f.bin") {
                // A length of -1 sends headers only, with no body.
                ex.sendResponseHeaders(404, -1); ex.close(); return@createContext
            }
            // A HEAD request gets the same status with no body.
            ex.sendResponseHeaders(200, if (ex.requestMethod == "HEAD") -1 else body.size.toLong())
            if (ex.requestMethod != "HEAD") ex.responseBody.write(body)
            ex.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun download(path: String, name: String): Pair<File, DownloadInfo?> {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "dl")
        WebUtils.download_mtools(name, dir.path, "http://127.0.0.1:${server.address.port}$path", null)
        val savePath = File(dir, name).path
        var info: DownloadInfo? = null
        // Polls every 50 ms for up to 15 seconds and stops at status 4 or above, since the tests
        // treat 5 as done and 4 as failed. On timeout, the last record seen, or null, is returned.
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            info = MDownloaderFactory.create().getTasks().find { it.savePath == savePath }
            if (info != null && info.status >= 4) break
            Thread.sleep(50)
        }
        return File(dir, name) to info
    }

    @Test
    fun fileLandsAndRecordIsDone() {
        val (file, info) = download("/f.bin", "f.bin")
        assertEquals(5, info?.status)
        assertArrayEquals(body, file.readBytes())
    }

    @Test
    fun notFoundMarksFailure() {
        val (_, info) = download("/missing.bin", "missing.bin")
        assertEquals(4, info?.status)
    }
}
