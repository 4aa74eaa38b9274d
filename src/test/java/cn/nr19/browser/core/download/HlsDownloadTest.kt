/*
 * Serves a two-segment HLS playlist from an in-process HTTP server and starts a download of it
 * through WebUtils. It then polls the engine's task list until that task reaches a final status.
 * Last, it checks that the saved file holds the two segment bodies back to back. The server is
 * started before the download and stopped in finally, so its port is let go even when an assertion
 * fails.
 */
package cn.nr19.browser.core.download

import cn.obsavan.mtools.net.download.DownloadInfo
import cn.obsavan.page.web.WebUtils
import com.sun.net.httpserver.HttpServer
import engine.MDownloaderFactory
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress

/** An HLS playlist of two segments from 127.0.0.1 goes through the engine's m3u8 path and lands as one merged file. */
@RunWith(RobolectricTestRunner::class)
class HlsDownloadTest {

    @Test
    fun playlistSegmentsAreMergedIntoOneFile() {
        // Each segment is a whole number of 188-byte packets with 0x47 at every packet start, the
        // MPEG-TS layout; the other bytes vary by index modulo 97 or 89, so a swapped or cut merge
        // fails the byte comparison.
        val seg1 = ByteArray(188 * 40) { if (it % 188 == 0) 0x47 else (it % 97).toByte() }
        val seg2 = ByteArray(188 * 30) { if (it % 188 == 0) 0x47 else (it % 89).toByte() }
        val playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n" +
            "#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n#EXT-X-ENDLIST\n"
        val files = mapOf("/v/index.m3u8" to playlist.toByteArray(), "/v/seg0.ts" to seg1, "/v/seg1.ts" to seg2)
        // Port 0 lets the system pick a free port, which the URL reads back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = files[ex.requestURI.path]
            // An unknown path gets 404, and -1 tells HttpServer no body follows.
            if (body == null) { ex.sendResponseHeaders(404, -1); ex.close(); return@createContext }
            // A HEAD gets the same status with length -1 and no body.
            ex.sendResponseHeaders(200, if (ex.requestMethod == "HEAD") -1 else body.size.toLong())
            if (ex.requestMethod != "HEAD") ex.responseBody.write(body)
            ex.close()
        }
        server.start()
        try {
            val dir = File(RuntimeEnvironment.getApplication().filesDir, "hls")
            val url = "http://127.0.0.1:${server.address.port}/v/index.m3u8"
            WebUtils.download_mtools("film.m3u8", dir.path, url, null)
            var info: DownloadInfo? = null
            // Waits at most 20 seconds, polling every 50 ms.
            val end = System.currentTimeMillis() + 20000
            while (System.currentTimeMillis() < end) {
                info = MDownloaderFactory.create().getTasks().find { it.url == url }
                // Any status of 4 or more ends the wait; only 5 passes the assertion below.
                if (info != null && info.status >= 4) break
                Thread.sleep(50)
            }
            assertEquals(5, info?.status)
            // The merged output is read from the path the task keeps in its cookie field.
            assertArrayEquals(seg1 + seg2, File(info!!.cookie).readBytes())
        } finally {
            server.stop(0)
        }
    }
}
