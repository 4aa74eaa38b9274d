package cn.obsavan.apps.utils

import android.webkit.WebView
import android.widget.TextView
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.WebPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

/** The main menu's page tools and page modes, dispatched by id as a menu click does (MenuRegistry.dispatchMenuAction). */
@RunWith(RobolectricTestRunner::class)
class PageToolsMenuTest {

    @After
    fun waitForBackground() = idleBackground()

    private val url = "http://127.0.0.1:9/a.html"

    private fun launch(): app.fragment2.BaseTabFragment {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = url
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }.get().mainFragment!!
    }

    /** The page answers the html script through its "webmx" bridge, as the engine would. */
    private fun answerHtml(page: WebPage, html: String) {
        val web = page.mWeb as WebView
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("htmlCallback"))
        val bridge = shadowOf(web).getJavascriptInterface("webmx")
        bridge.javaClass.getMethod("htmlCallback", String::class.java).invoke(bridge, html)
        idle()
    }

    /** Find in page (28) shows the find bar, one row, and its exit closes it; view source (21) and reader mode (27) open the page's html. */
    @Test
    fun findSourceAndReader() {
        val main = launch()
        val page = main.currentPage as WebPage
        MenuRegistry.dispatchMenuAction(28)
        idle()
        val bar = page.mTextSearceView!!
        assertEquals("0/0", bar.findViewById<TextView>(R.id.searchtextTtmsg).text.toString())
        // one row over the page: the buttons sit beside the query field
        assertTrue(bar.findViewById<android.view.View>(R.id.searchtextExit).top < bar.findViewById<android.view.View>(R.id.searchtextInputTd).bottom)
        bar.findViewById<android.view.View>(R.id.searchtextExit).performClick()
        assertNull(page.mTextSearceView)

        MenuRegistry.dispatchMenuAction(21)
        idle()
        answerHtml(page, "<html><body>src</body></html>")
        assertTrue(main.currentPage!!.PAGE_URL!!.startsWith("m:code?tmp="))

        main.onBack()
        idle()
        val web = main.currentPage as WebPage
        MenuRegistry.dispatchMenuAction(27)
        idle()
        answerHtml(web, "<html><body><p>text</p></body></html>")
        assertTrue(main.currentPage is ReaderPage)
    }

    /** Desktop mode (37) and no-image (40) reach the page's WebView settings; night (41), fullscreen (42), incognito (36) flip their settings. */
    @Test
    fun pageModes() {
        val main = launch()
        MenuRegistry.dispatchMenuAction(37)
        idle()
        assertTrue(AppSettings.pcMode)
        var web = (main.currentPage as WebPage).mWeb as WebView
        assertEquals(AppData.pcModeUa, web.settings.userAgentString)
        assertEquals(url, shadowOf(web).lastLoadedUrl)

        MenuRegistry.dispatchMenuAction(40)
        idle()
        web = (main.currentPage as WebPage).mWeb as WebView
        assertTrue(web.settings.blockNetworkImage)

        val night = AppSettings.nightMode
        MenuRegistry.dispatchMenuAction(41)
        assertEquals(if (night == 1) 2 else 1, AppSettings.nightMode)
        val full = AppSettings.fullMode
        MenuRegistry.dispatchMenuAction(42)
        idle()
        assertNotEquals(full, AppSettings.fullMode)
        MenuRegistry.dispatchMenuAction(36)
        idle()
        assertTrue(AppSettings.noRecordMode)
    }

    /** Site settings (24) opens the host's settings page with its rows on screen under the title. */
    @Test
    fun siteSettingsShowItsRows() {
        val main = launch()
        MenuRegistry.dispatchMenuAction(24)
        idle()
        val page = (main.currentPage as androidx.fragment.app.Fragment).requireView() as cn.obsavan.page.extend.SiteSettingsPage
        assertEquals("127.0.0.1:9", page.mName.text.toString())
        assertTrue(page.mName.height > 0)
        assertTrue(page.lv.height > 0)
    }

    /** The load log (25) shows its type tags, and its resource list starts on screen under them. */
    @Test
    fun loadLogShowsTagsAndList() {
        val main = launch()
        MenuRegistry.dispatchMenuAction(25)
        idle()
        val root = (main.currentPage as androidx.fragment.app.Fragment).requireView() as android.view.ViewGroup
        val log = root.getChildAt(1) as cn.obsavan.page.extend.WebResListView
        assertTrue(log.tagListView.height > 0)
        assertTrue(log.top + log.listView.top < root.height)
    }
}
