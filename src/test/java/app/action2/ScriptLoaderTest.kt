/*
 * Drives the user-script flow from start to finish under Robolectric. A local HttpServer on a free
 * port serves one script, ScriptLoader fetches it, and the test polls the activity's view tree for
 * the ScriptEditPage that opens. The script is then saved through the editor's button and reopened
 * by id through an m:webscript-edit link. Finally a page on the same server is loaded, and the
 * test expects the script to reach its WebView. The @After hook lets background tasks finish after
 * each test.
 */
package app.action2

import android.view.View
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.page.extend.ScriptEditPage
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.webkit.WebView
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.mbrowser.R
import cn.wellalix.page.web.WebPage
import org.litepal.LitePal
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.allViews

@RunWith(RobolectricTestRunner::class)
class ScriptLoaderTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * A user script fetched from a URL opens in the script editor with its header fields filled in;
     * saved there, it opens again for editing by id, and its text is handed to the WebView of a page its match rule accepts.
     */
    @Test
    fun scriptFromUrlOpensInTheEditor() {
        // The @match pattern ends in a port wildcard, so it accepts whatever port the server below
        // is given. The body line is the text later looked for in the editor and in the evaluated
        // JavaScript.
        val script = "// ==UserScript==\n// @name 去广告\n// @match http://127.0.0.1:*\n// @version 2\n// @run-at document-start\n// ==/UserScript==\ndocument.title = 'x';\n"
        // Port 0 lets the system pick a free port, which is read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The length sent is the byte count of the UTF-8 encoding, not the string length,
            // because the script contains Chinese characters.
            createContext("/a.user.js") { ex -> val b = script.toByteArray(); ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
            start()
        }
        try {
            CrashHandler.crashHandling.set(true)
            SetupPrefs.putSetupBoolean("firstOpen", false)
            SetupPrefs.putSetupBoolean("securetips", false)
            SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
            SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
            AppSettings.homeUrl = "http://127.0.0.1:9/"
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

            ScriptLoader.loadScript("http://127.0.0.1:${server.address.port}/a.user.js")
            var editor: ScriptEditPage? = null
            // The script loads asynchronously, so the looper is idled up to 20 times until an
            // editor shows up. If none does, editor stays null and the first !! below fails the
            // test.
            repeat(20) { if (editor == null) { idle(); editor = allViews(activity.window.decorView).filterIsInstance<ScriptEditPage>().firstOrNull() } }

            assertEquals("去广告", editor!!.edName.text.toString())
            assertEquals("http://127.0.0.1:*", editor!!.edMatch.text.toString().trim())
            assertEquals("2", editor!!.tdVersion.text.toString())

            // saved from the editor, it is injected into a matching page when the page starts loading
            editor!!.findViewById<View>(R.id.btn1).performClick()
            idle()
            // single() also requires that saving produced exactly one row with that name.
            val saved = LitePal.where("name=?", "去广告").find(WebScriptSql::class.java).single()
            UrlRouter.openLink("m:webscript-edit?id=${saved.id}", "", false, false, false, false, 0)
            idle()
            // The first editor is excluded by identity, so the checks see the page opened by id.
            val edit = allViews(activity.window.decorView).filterIsInstance<ScriptEditPage>().single { it !== editor }
            assertEquals("去广告", edit.edName.text.toString())
            assertTrue(edit.viewCoder.getText().toString().contains("document.title = 'x'"))
            val url = "http://127.0.0.1:${server.address.port}/page.html"
            UrlRouter.openLink(url, "", false, false, false, false, 0)
            idle()
            val web = (activity.mainFragment!!.currentPage as WebPage).mWeb as WebView
            // The page-start callback is called by hand on the WebViewClient that Robolectric's
            // shadow holds.
            shadowOf(web).webViewClient.onPageStarted(web, url, null)
            var injected: String? = null
            // Polls up to 20 idles for the last evaluated JavaScript, keeping it only if it
            // contains the script body.
            repeat(20) { if (injected == null) { idle(); injected = shadowOf(web).lastEvaluatedJavascript?.takeIf { it.contains("document.title = 'x'") } } }
            assertTrue(injected != null)
        } finally {
            // stop(0) shuts the server down at once, even when an assertion above has failed.
            server.stop(0)
        }
    }
}
