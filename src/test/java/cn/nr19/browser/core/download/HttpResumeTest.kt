package cn.nr19.browser.core.download

import cn.obsavan.mtools.net.download.DownloadInfo
import cn.obsavan.page.web.WebUtils
import engine.MDownloaderFactory
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread

/**
 * A page's download (WebUtils.download_mtools) through the engine's HTTP flow against a file server on
 * 127.0.0.1 that can drop a connection half-way, refuse byte ranges, or change the file between tries.
 */
@RunWith(RobolectricTestRunner::class)
class HttpResumeTest {
    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    /** The Range header of each GET ("" when none). */
    private val gets = Collections.synchronizedList(ArrayList<String>())
    @Volatile private var body = bytes(600_000, 31)
    @Volatile private var ranges = true // GETs with a Range get 206
    @Volatile private var drop = false // the next GET stops after 2/3 of its bytes
    @Volatile private var changeTo: ByteArray? = null // the file after a dropped GET

    init {
        thread(isDaemon = true) { runCatching { while (true) server.accept().let { s -> thread { runCatching { s.use(::answer) } } } } }
    }

    private fun bytes(n: Int, k: Int) = ByteArray(n) { (it * k % 251).toByte() }

    private fun answer(s: Socket) {
        val r = s.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val method = r.readLine().substringBefore(' ')
        var range: String? = null
        while (true) {
            val line = r.readLine() ?: ""
            if (line.isEmpty()) break
            if (line.startsWith("Range:", true)) range = line.substringAfter(':').trim()
        }
        val b = body
        val partial = ranges && range != null && method == "GET"
        val from = if (partial) range!!.removePrefix("bytes=").substringBefore('-').toInt() else 0
        val to = if (partial) range!!.substringAfter('-').toIntOrNull()?.plus(1) ?: b.size else b.size
        val o = s.getOutputStream()
        o.write(("HTTP/1.1 ${if (partial) "206 Partial Content" else "200 OK"}\r\nContent-Length: ${to - from}\r\n" +
            "Accept-Ranges: bytes\r\n" +
            (if (partial) "Content-Range: bytes $from-${to - 1}/${b.size}\r\n" else "") + "Connection: close\r\n\r\n").toByteArray())
        if (method != "GET") return
        gets.add(range ?: "")
        if (drop) {
            // a slow connection that breaks: a third, a pause, another third, then the socket closes
            drop = false
            val third = (to - from) / 3
            o.write(b, from, third); o.flush(); Thread.sleep(1200)
            o.write(b, from + third, third); o.flush()
            changeTo?.let { body = it }
            return
        }
        o.write(b, from, to - from)
    }

    @After
    fun stop() = server.close()

    private fun download(name: String): Pair<File, DownloadInfo?> {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "resume")
        WebUtils.download_mtools(name, dir.path, "http://127.0.0.1:${server.localPort}/$name", null)
        val savePath = File(dir, name).path
        val downloader = MDownloaderFactory.create()
        var info: DownloadInfo? = null
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) {
            info = downloader.getTasks().find { it.savePath == savePath }
            if (info?.status == 5) break
            // the engine retries a broken connection by itself; a body that just ended short is
            // failed (4) for good, and the user retries it from the download page
            val id = downloader.taskPaths[savePath]!!
            if (info?.status == 4 && !downloader.manager.isTaskActive(id)) downloader.manager.retryTask(id)
            Thread.sleep(50)
        }
        return File(dir, name) to info
    }

    @Test
    fun aDroppedDownloadResumesWhereItStopped() {
        drop = true
        val (file, info) = download("a.bin")
        assertEquals(5, info?.status)
        assertArrayEquals(body, file.readBytes())
        // the retry asks only for the rest, from at least the first third that was saved
        assertEquals(2, gets.size)
        assertEquals("", gets[0])
        val start = Regex("bytes=(\\d+)-599999").matchEntire(gets[1])!!.groupValues[1].toInt()
        assertTrue("resumed at $start", start >= 200_000)
    }

    @Test
    fun aServerThatRefusesRangesGetsOneConnection() {
        // 3 MB asks for segments; the GETs answer 200 whole, so the download falls back to one request
        body = bytes(3_000_000, 17)
        ranges = false
        val (file, info) = download("b.bin")
        assertEquals(5, info?.status)
        assertArrayEquals(body, file.readBytes())
        assertTrue(gets.toString(), gets.first().startsWith("bytes="))
        assertEquals("", gets.last())
    }

    @Test
    fun aFileChangedOnTheServerIsFetchedAgainWhole() {
        drop = true
        val changed = bytes(700_000, 13)
        changeTo = changed
        val (file, info) = download("c.bin")
        assertEquals(5, info?.status)
        assertArrayEquals(changed, file.readBytes())
        assertEquals(listOf("", ""), gets.toList())
    }
}
