package cn.obsavan.apps.utils

import android.os.Looper
import android.view.View
import android.webkit.WebView
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import com.blankj.utilcode.util.AppUtils
import cn.wellalix.page.web.WebPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find

/** The main menu's page actions, dispatched by id as a menu click does (MenuRegistry.dispatchMenuAction). */
@RunWith(RobolectricTestRunner::class)
class PageMenuActionTest {

    @After
    fun waitForBackground() = idleBackground()

    private val home = "http://127.0.0.1:9/"

    private fun launch(): ActivityController<MainActivity> {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = home
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    /** Home (3) opens the home address over another page; refresh (7) loads the shown page again in a new engine. */
    @Test
    fun homeAndRefresh() {
        val main = launch().get().mainFragment!!
        UrlRouter.openInApp("http://127.0.0.1:9/b")
        idle()
        assertEquals("http://127.0.0.1:9/b", main.currentPage?.PAGE_URL)
        // the swipe arrows wait off the page's edges
        val pages = main.currentFragment!!
        assertTrue(pages.backImage.right <= 0 && pages.forwardImage.left >= pages.pageViewPager.width)

        MenuRegistry.dispatchMenuAction(3)
        idle()
        val page = main.currentPage as WebPage
        assertEquals(home, page.PAGE_URL)
        assertEquals(1, main.tabCount)

        val before = page.mWeb
        MenuRegistry.dispatchMenuAction(7)
        idle()
        assertNotSame(before, page.mWeb)
        assertEquals(home, shadowOf(page.mWeb as WebView).lastLoadedUrl)
    }

    /**
     * Back (2) on a tab with no history warns first and closes the tab on a second press; exit (17)
     * empties the temporary folder and closes the main screen.
     */
    @Test
    fun backClosesASecondTabOnTheSecondPressAndExitClearsTemp() {
        val controller = launch()
        val main = controller.get().mainFragment!!
        MenuRegistry.dispatchMenuAction(32)
        idle()
        assertEquals(2, main.tabCount)

        MenuRegistry.dispatchMenuAction(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, main.tabCount)
        assertEquals("再点击一次关闭本标签", ShadowToast.getTextOfLatestToast())
        MenuRegistry.dispatchMenuAction(2)
        idle()
        assertEquals(1, main.tabCount)

        // AppData's folders, set by the main page's start
        assertTrue(AppData.tmpDir.isNotEmpty())
        val tmp = File(AppData.tmpDir, "x.tmp")
        tmp.writeText("x")
        MenuRegistry.dispatchMenuAction(17)
        idle()
        assertFalse(tmp.exists())
        assertTrue(controller.get().isFinishing) // 退出 closes the main screen
    }

    /**
     * Translate (19) runs the bundled script (assets bing/a.js) in the page; the script hands the page's text
     * to the bridge's bingTranslateAsync with a callback that writes the results back.
     */
    @Test
    fun translateRunsTheBingScriptInThePage() {
        cn.obsavan.page.web.fanyi.BingFanyi.服务地址 = "http://127.0.0.1:9"
        val main = launch().get().mainFragment!!
        UrlRouter.openInApp("http://127.0.0.1:9/b")
        idle()
        MenuRegistry.dispatchMenuAction(19)
        idle()
        val script = shadowOf((main.currentPage as WebPage).mWeb as WebView).lastEvaluatedJavascript
        assertTrue(script, script.contains("bridge.bingTranslateAsync(JSON.stringify(texts), 'auto-detect', 'zh-Hans', '__mbFanyiDone')"))
        assertTrue(script.contains("window.__mbFanyiDone = function (result)"))
    }

    /** 切换UA (44) opens dia:ua, the UA list; the UA picked there is set on the shown web page; 添加 asks for a new one. */
    @Test
    fun uaSwitchSetsTheChosenUaOnThePage() {
        val main = launch().get().mainFragment!!
        UaSql("Test", "TestUA/1.0").save()
        val web = (main.currentPage as WebPage).mWeb as WebView
        MenuRegistry.dispatchMenuAction(44)
        idle()
        val list = ShadowDialog.getLatestDialog().window!!.decorView.find(ListView::class.java)!!
        val adapter = list.nAdapter!!
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list, list.list!!.indexOfFirst { it.name == "Test" })
        idle()
        assertEquals("TestUA/1.0", web.settings.userAgentString)

        // its 添加 asks name and value under the dialog's title (diautils_input)
        MenuRegistry.dispatchMenuAction(44)
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAdd).performClick()
        idle()
        val input = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(input.findViewById<View>(R.id.title).bottom <= input.findViewById<View>(R.id.ft0).top)
    }

    /** 添加书签 (23) shows its fields with the folder picker's label and the title on top; 确定 saves the bookmark. */
    @Test
    fun addBookmarkShowsItsFolderAndSaves() {
        launch()
        UrlRouter.openInApp("http://127.0.0.1:9/b")
        idle()
        MenuRegistry.dispatchMenuAction(23)
        idle()
        val view = ShadowDialog.getLatestDialog().window!!.decorView
        val folder = view.findViewById<View>(R.id.textCatalog)
        val title = view.findViewById<View>(R.id.title)
        assertTrue(folder.isShown && folder.height > 0 && title.bottom <= view.findViewById<View>(R.id.ft0).top)
        view.findViewById<View>(R.id.btn0).performClick()
        idle()
        assertEquals(1, org.litepal.LitePal.count(cn.obsavan.apps.sql.Bookmark::class.java))
    }

    /** 审查元素 (38) on a loading page shows the inspector: one head row (type, H/选/父/AD, 全屏, 退出) over its element list. */
    @Test
    fun elementInspectorShowsItsListUnderOneHeadRow() {
        val main = launch().get().mainFragment!!
        UrlRouter.openInApp("http://127.0.0.1:9/b")
        idle()
        val page = main.currentPage as WebPage
        val web = page.mWeb as WebView
        shadowOf(web).webViewClient.onPageStarted(web, "http://127.0.0.1:9/b", null)
        idle()
        MenuRegistry.dispatchMenuAction(38)
        idle()
        val debug = page.mDebugView!!
        val list = debug.findViewById<View>(R.id.listSelectElement)
        assertTrue(list.isShown && list.height > debug.height / 2)
        assertEquals(debug.findViewById<View>(R.id.btnExit).top, debug.findViewById<View>(R.id.buttonFullScreen).top)
    }

    /** 阅读 (27) opens the reader on the page's html: its view loads the reader template, whose upContent() shows the text. */
    @Test
    fun readerModeLoadsTheReaderTemplate() {
        val main = launch().get().mainFragment!!
        UrlRouter.openInApp("http://127.0.0.1:9/b")
        idle()
        val page = main.currentPage as WebPage
        MenuRegistry.dispatchMenuAction(27)
        page.mWeb!!.webData.mWebMx!!.htmlCallback("<html><body><h1 class='title'>T</h1><div id='content'>Body text</div></body></html>")
        idle()
        val reader = (main.currentPage as cn.wellalix.page.reader.ReaderPage).mReader!!
        val data = shadowOf(reader.mWeb as WebView).lastLoadDataWithBaseURL
        assertEquals("http://127.0.0.1:9/b", data.baseUrl)
        assertTrue(data.data.contains("function upContent") && reader.strContent.contains("Body text"))
    }
}
