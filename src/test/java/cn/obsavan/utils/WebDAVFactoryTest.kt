/*
 * Tests WebDAVFactory against an in-process HttpServer that acts as a small WebDAV store. The
 * store requires Basic auth for u:p, keeps files and collections in concurrent collections keyed
 * by request path, and logs each method and path. Each test gets a fresh server on a free port,
 * and rule() points the factory at its /dav/ folder. Factory calls run through offMain on a
 * separate thread that is joined, and callback results are read only after the join. getStatus can
 * force every GET to fail, which lets a test check what a failed download leaves behind.
 */
package cn.obsavan.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.conf.WebDavRule
import cn.obsavan.apps.sql.Bookmark
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/** WebDAVFactory against a small WebDAV server on 127.0.0.1 (the rule's server address points there). */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class WebDAVFactoryTest {
    /**
     * Created fresh in start() for each test and stopped in stop().
     */
    private lateinit var server: HttpServer
    /**
     * File bodies keyed by full request path, such as "/dav/mbrowser/bookmarks.xbel"; the server
     * thread writes them and the test thread reads them.
     */
    private val files = ConcurrentHashMap<String, ByteArray>()
    /**
     * Collection paths always end in "/", and "/dav/" is seeded as the root, so a PUT under
     * "/dav/mbrowser/" works only after an MKCOL for it.
     */
    private val dirs = ConcurrentHashMap.newKeySet<String>().apply { add("/dav/") }
    private val methods = mutableListOf<String>()
    /**
     * Volatile because the test thread sets it and the server thread reads it; 0 means GET serves
     * files normally.
     */
    @Volatile private var getStatus = 0

    /**
     * A length of -1 tells sendResponseHeaders there is no body; close ends the exchange either
     * way.
     */
    private fun reply(ex: HttpExchange, code: Int, body: ByteArray? = null) {
        ex.sendResponseHeaders(code, if (body == null) -1 else body.size.toLong())
        body?.let { ex.responseBody.write(it) }
        ex.close()
    }

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // AppData's temp folders are pointed into the test application's own files and cache
        // directories.
        AppData.confTmpDir = app.filesDir.path + "/conf_tmp/"
        AppData.tmpDir = app.cacheDir.path + "/tmp/"
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            synchronized(methods) { methods.add(ex.requestMethod + " " + path) }
            val auth = ex.requestHeaders.getFirst("Authorization")
            // Only the exact header for u:p passes; anything else, such as rule("wrong"), gets 401
            // with a Basic challenge.
            if (auth != "Basic " + Base64.getEncoder().encodeToString("u:p".toByteArray())) {
                ex.responseHeaders.add("WWW-Authenticate", "Basic realm=\"dav\"")
                return@createContext reply(ex, 401)
            }
            when (ex.requestMethod) {
                "PROPFIND" -> reply(ex, if (files.containsKey(path) || dirs.contains(path.trimEnd('/') + "/")) 207 else 404,
                    "<d:multistatus xmlns:d=\"DAV:\"/>".toByteArray())
                "MKCOL" -> { dirs.add(path.trimEnd('/') + "/"); reply(ex, 201) }
                "PUT" -> {
                    // For "/dav/mbrowser/bookmarks.xbel" the parent is "/dav/mbrowser/"; the
                    // upload test gets 201 here only because the factory sent MKCOL first.
                    if (!dirs.contains(path.substringBeforeLast('/') + "/")) return@createContext reply(ex, 409)
                    files[path] = ex.requestBody.readBytes(); reply(ex, 201)
                }
                "GET" -> if (getStatus != 0) reply(ex, getStatus) else files[path]?.let { reply(ex, 200, it) } ?: reply(ex, 404)
                else -> reply(ex, 405)
            }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * backupPath is relative to serverUrl, so the backup lives at "/dav/mbrowser/bookmarks.xbel"
     * on this server.
     */
    private fun rule(pass: String = "p") = WebDavRule().apply {
        serverUrl = "http://127.0.0.1:${server.address.port}/dav/"
        userName = "u"
        userPass = pass
        backupPath = "mbrowser/bookmarks.xbel"
    }

    /** The factory re-posts itself to a background thread when called on the main thread. */
    private fun offMain(block: () -> Unit) = Thread(block).apply { start(); join(10000) }

    @Test
    fun uploadCreatesTheFolderAndDownloadReturnsTheSameBytes() {
        val factory = WebDAVFactory(rule())
        // The code starts at -2, a value the factory is not expected to report, so a callback that
        // never ran fails the check that follows.
        var code = -2
        // join waits at most 10 s; if the thread is still running, the assertion reads whatever
        // the callback has set so far.
        offMain { factory.post("data".toByteArray()) { c, _ -> code = c } }
        assertEquals(0, code)
        assertTrue(methods.contains("MKCOL /dav/mbrowser"))
        assertEquals("data", String(files["/dav/mbrowser/bookmarks.xbel"]!!))

        val out = File(RuntimeEnvironment.getApplication().cacheDir, "dl/back.xbel")
        offMain { factory.getFile(out.path) { c, _ -> code = c } }
        assertEquals(0, code)
        assertEquals("data", out.readText())

        var err = ""
        // With the wrong password the server answers 401, so the callback must report -1 with a
        // message that carries "401".
        offMain { WebDAVFactory(rule("wrong")).post("x".toByteArray()) { c, e -> code = c; err = e } }
        assertEquals(-1, code)
        assertTrue(err, err.contains("401"))
        assertEquals(null, WebDAVFactory(rule()).checkConnection())
    }

    @Test
    fun bookmarkSyncUploadsThenMergesIntoAnotherStore() {
        val folder = Bookmark().apply { name = "Folder"; type = 15; catalog = 0; save() }
        // The site's catalog is the folder's saved id, which nests it under Folder in the uploaded
        // tree.
        Bookmark().apply { name = "Site"; url = "http://127.0.0.1/a"; type = 2; catalog = folder.id.toInt(); save() }
        Bookmark().apply { name = "Light"; url = "qm:1"; type = 5; catalog = 0; save() }

        // No copy on the server: the local tree is uploaded (qm: links only with lightSite)
        offMain { WebDAVFactory(rule()).syncBookmarkXbel() }
        val xml = String(files["/dav/mbrowser/bookmarks.xbel"]!!)
        // The light entry (qm:1) must be absent from the upload, while the folder title and the
        // site address must both be present.
        assertTrue(xml, xml.contains("http://127.0.0.1/a") && xml.contains("<title>Folder</title>") && !xml.contains("qm:1"))

        // Another device: an empty store and no snapshot, so the server copy is merged in
        LitePal.deleteAll(Bookmark::class.java)
        // The store now holds only Other, so the sync must merge the server's tree with it.
        Bookmark().apply { name = "Other"; url = "http://127.0.0.1/b"; type = 2; catalog = 0; save() }
        offMain { WebDAVFactory(rule()).syncBookmarkXbel() }
        val all = LitePal.findAll(Bookmark::class.java)
        // single also proves the folder was merged in once and not duplicated.
        val f = all.single { it.type == 15 }
        assertEquals("Folder", f.name)
        // The merged site must point at the folder's new local id, not the id it had on the first
        // device.
        assertEquals("http://127.0.0.1/a", all.single { it.name == "Site" }.let { assertEquals(f.id.toInt(), it.catalog); it.url })
        assertTrue(all.any { it.name == "Other" })
        // the merged tree went back to the server
        assertTrue(String(files["/dav/mbrowser/bookmarks.xbel"]!!).contains("http://127.0.0.1/b"))
    }

    @Test
    fun missingBackupIsReportedAsNoBackup() {
        var code = -2
        val out = File(RuntimeEnvironment.getApplication().cacheDir, "dl/none.xbel")
        offMain { WebDAVFactory(rule()).getFile(out.path) { c, _ -> code = c } }
        // With nothing on the server the GET gets 404, which the factory reports as code 5.
        assertEquals(5, code)
    }

    @Test
    fun failedDownloadLeavesTheServerCopyAlone() {
        // The server already holds a backup and its folder, so only the failing GET stands between
        // the sync and an upload.
        files["/dav/mbrowser/bookmarks.xbel"] = "<xbel version=\"1.0\"><bookmark href=\"http://127.0.0.1/s\"><title>Server</title></bookmark></xbel>".toByteArray()
        dirs.add("/dav/mbrowser/")
        Bookmark().apply { name = "Local"; url = "http://127.0.0.1/l"; type = 2; catalog = 0; save() }
        getStatus = 503

        var thrown: Exception? = null
        // An exception on the worker thread would not reach JUnit, so it is caught there and
        // checked after the join.
        offMain { try { WebDAVFactory(rule()).syncBookmarkXbel() } catch (e: Exception) { thrown = e } }
        assertTrue(thrown.toString(), thrown.toString().contains("503"))
        assertTrue(String(files["/dav/mbrowser/bookmarks.xbel"]!!).contains("http://127.0.0.1/s"))
        // No PUT at all shows the local bookmark did not replace the server's copy after the 503.
        assertTrue(synchronized(methods) { methods.none { it.startsWith("PUT") } })
    }
}
