/*
 * Robolectric tests of the web page's long-press menu and text-selection toolbar, run on
 * MainActivity opened with a VIEW intent for a local address. pick sets the WebView shadow's
 * hit-test result, calls the long-click listener the page installed, and clicks the item with the
 * given name in the latest dialog's ListView. The link test sets nLckUrl and nLckSrc before each
 * press, because the menu acts on those fields, and runs its items in order on the same page. The
 * selection test starts a floating action mode, then answers the search item's script through the
 * page's webmx bridge.
 */
package cn.wellalix.page.web

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import app.settings.SetupPrefs
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.page.extend.ImageManageView
import cn.obsavan.page.ivue.listview.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find

/** A long press on a link or an image shows the page's menu; its items act on what was pressed (MWebKt.getLongClickListener). */
@RunWith(RobolectricTestRunner::class)
class LongPressMenuTest {

    @After
    fun waitForBackground() = idleBackground()

    /** Long-presses [web] on a hit of [type] and picks the menu item named [item]. */
    private fun pick(web: WebView, type: Int, extra: String, item: String) {
        // Each press reports a hit of the given type and address, which decides the kind of menu
        // shown.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra))
        // the view's long-click step (Robolectric's WebView provider answers performLongClick itself)
        shadowOf(web).onLongClickListener.onLongClick(web)
        idle()
        val list = ShadowDialog.getLatestDialog().window!!.decorView.find(ListView::class.java)!!
        val adapter = list.nAdapter!!
        // The item is found by its shown name; if no item has that name, pos is -1.
        val pos = adapter.data.indexOfFirst { it.name == item }
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list, pos)
        idle()
    }

    private fun launch(): MainActivity {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        // The VIEW intent makes the first tab a WebPage, which the tests cast it to.
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html"))).setup().get()
        idle()
        return activity
    }

    @Test
    fun linkAndImageMenus() {
        val activity = launch()
        val main = activity.mainFragment!!
        val page = main.currentPage as WebPage
        val web = page.mWeb as WebView
        val kt = page.mWeb!!
        val link = "http://127.0.0.1:9/b.html"
        val img = "http://127.0.0.1:9/i.png"

        // the engine answers requestFocusNodeHref with the link under the finger
        kt.nLckUrl = link
        // 复制链接 copies the link held in nLckUrl, so the clipboard's first item must equal it.
        pick(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, link, "复制链接")
        val clip = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clip.primaryClip!!.getItemAt(0).text.toString())

        // nLckUrl is cleared so the image press is not read as a link.
        kt.nLckUrl = null
        kt.nLckSrc = img
        pick(web, WebView.HitTestResult.IMAGE_TYPE, img, "查看图片")
        // 查看图片 loads the image's address into this same WebView.
        assertEquals(img, shadowOf(web).lastLoadedUrl)

        pick(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, link, "页内查找")
        assertNotNull(page.mTextSearceView)

        kt.nLckUrl = link
        pick(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, link, "新窗口打开")
        assertEquals(link, (main.currentPage as WebPage).PAGE_URL)

        // 后台打开: a new tab, the shown page stays
        val shown = main.currentPage as WebPage
        // The count is taken before the press, so the check is against exactly one more tab.
        val tabs = main.tabCount
        pick(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, link, "后台打开")
        assertEquals(tabs + 1, main.tabCount)
        assertSame(shown, main.currentPage)

        // 页面图片管理: the images page lists the images the shown page loaded
        shown.mWeb!!.onLoadRes(img, null)
        pick(shown.mWeb as WebView, WebView.HitTestResult.IMAGE_TYPE, img, "页面图片管理")
        // The images page is found inside the view of the page that is now current.
        val images = main.currentPage!!.requireView().find(ImageManageView::class.java)!!
        assertEquals(listOf(img), images.list.map { it.img })
    }

    /** Selecting text gives the app's 搜索/翻译 toolbar (MainActivity.onActionModeStarted); 搜索 searches what the page reports selected. */
    @Test
    fun selectionToolbarSearchesTheSelection() {
        val activity = launch()
        val main = activity.mainFragment!!
        val web = (main.currentPage as WebPage).mWeb as WebView
        AppData.setSearchEngineUrl("http://127.0.0.1:9/s?q=%s")
        val mode = web.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
            override fun onDestroyActionMode(mode: ActionMode) {}
        }, ActionMode.TYPE_FLOATING)!!
        idle()
        val titles = (0 until mode.menu.size()).map { mode.menu.getItem(it).title.toString() }
        assertEquals(listOf("搜索", "翻译"), titles)

        // 搜索 asks the page for its selection; the page answers through its webmx bridge
        val search = mode.menu.getItem(0)
        // The item is run through its public invoke method, found by reflection on the item's own
        // class.
        search.javaClass.getMethod("invoke").invoke(search)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("longTextCallBack(type,txt)"))
        (shadowOf(web).getJavascriptInterface("webmx") as cn.wellalix.page.web.c.WebMx).longTextCallBack(3, "selected words")
        // Idling lets the search that the bridge call starts open as the current page.
        idle()
        assertEquals("http://127.0.0.1:9/s?q=selected words", main.currentPage!!.PAGE_URL)
    }
}
