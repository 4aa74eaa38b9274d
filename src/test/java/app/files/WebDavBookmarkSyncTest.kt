/*
 * Runs the start-up bookmark sync twice against a small WebDAV server built on the JDK HttpServer.
 * Its files and folders live in two concurrent collections shared between the handler and the test
 * thread. The first run has to upload the local bookmark as XBEL to the configured path. After the
 * test rewrites that remote file with one extra bookmark, the second run has to import it, leaving
 * both URLs in the database.
 */
package app.files

import app.settings.WebDavConfig
import app.task.ActionDispatcher
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.page.extend.BackupPage
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

/** The start-up bookmark sync (ActionDispatcher 0 reads the rules the backup page saved) against a WebDAV server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class WebDavBookmarkSyncTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val files = ConcurrentHashMap<String, ByteArray>()
    /**
     * Only /dav/ exists at first, so a folder below it, such as mb/, answers 404 to PROPFIND until
     * an MKCOL adds it.
     */
    private val dirs = ConcurrentHashMap.newKeySet<String>().apply { add("/dav/") }

    private fun reply(ex: HttpExchange, code: Int, body: ByteArray? = null) {
        // A length of -1 tells HttpServer there is no body. ex.close() ends the exchange either
        // way.
        ex.sendResponseHeaders(code, if (body == null) -1 else body.size.toLong())
        body?.let { ex.responseBody.write(it) }
        ex.close()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun firstSyncUploadsAndARemoteChangeIsImported() {
        // PROPFIND answers 207 with an empty multistatus for any known file or folder, comparing
        // folders with exactly one trailing slash, and 404 otherwise. Unknown methods get 405.
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            when (ex.requestMethod) {
                "PROPFIND" -> reply(ex, if (files.containsKey(path) || dirs.contains(path.trimEnd('/') + "/")) 207 else 404,
                    "<d:multistatus xmlns:d=\"DAV:\"/>".toByteArray())
                "MKCOL" -> { dirs.add(path.trimEnd('/') + "/"); reply(ex, 201) }
                "PUT" -> { files[path] = ex.requestBody.readBytes(); reply(ex, 201) }
                "GET" -> files[path]?.let { reply(ex, 200, it) } ?: reply(ex, 404)
                else -> reply(ex, 405)
            }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        AppData.tmpDir = app.cacheDir.path + "/tmp/"
        AppData.confTmpDir = app.filesDir.path + "/conf_tmp/"
        AppData.bookmarksFilePath = app.filesDir.path + "/webbookmarks.json"
        // the rule is a bookmark-sync card saved on the backup page
        BackupPage(app).apply {
            // davUrl ends at /dav/ and prefix adds mb/bookmarks.xbel, which gives
            // /dav/mb/bookmarks.xbel, the key read back after the first sync.
            addBookmarkSyncCard(WebDavConfig().apply { syncEnabled = true; davUrl = "http://127.0.0.1:${server.address.port}/dav/"
                account = "u"; password = "p"; prefix = "mb/bookmarks.xbel"; cachePath = "${app.filesDir.path}/sync.xbel" })
            saveBookmarkRules()
        }
        Bookmark().apply { name = "Site"; url = "http://127.0.0.1/a"; type = 2; catalog = 0; save() }
        // Each sync runs ActionDispatcher(0) on its own thread and waits at most ten seconds for
        // it to finish.
        val sync = { Thread { ActionDispatcher(0).invoke() }.apply { start(); join(10000) } }

        sync()
        // The !! fails the test if nothing was uploaded to that path.
        val up = String(files["/dav/mb/bookmarks.xbel"]!!)
        assertTrue(up, up.contains("http://127.0.0.1/a"))

        // Another device added a bookmark; this one changed nothing since: the remote tree comes in
        files["/dav/mb/bookmarks.xbel"] = up.replace("</xbel>", "<bookmark href=\"http://127.0.0.1/b\"><title>Other</title></bookmark></xbel>").toByteArray()
        sync()
        assertEquals(setOf("http://127.0.0.1/a", "http://127.0.0.1/b"), LitePal.findAll(Bookmark::class.java).map { it.url }.toSet())
    }
}
