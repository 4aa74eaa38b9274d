package cn.wellalix.page.web

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.page.ivue.listview.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/** A long press on a link or an image shows the page's menu; its items act on what was pressed (MWebKt.getLongClickListener). */
@RunWith(RobolectricTestRunner::class)
class LongPressMenuTest {

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }

    private fun findList(v: View): ListView? =
        v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findList(g.getChildAt(it)) } }

    /** Long-presses [web] on a hit of [type] and picks the menu item named [item]. */
    private fun pick(web: WebView, type: Int, extra: String, item: String) {
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, extra))
        // the view's long-click step (Robolectric's WebView provider answers performLongClick itself)
        shadowOf(web).onLongClickListener.onLongClick(web)
        idle()
        val list = findList(ShadowDialog.getLatestDialog().window!!.decorView)!!
        val adapter = list.nAdapter!!
        val pos = adapter.data.indexOfFirst { it.name == item }
        adapter.getOnItemClickListener()!!.onItemClick(adapter, list, pos)
        idle()
    }

    @Test
    fun linkAndImageMenus() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/a.html"))).setup().get()
        idle()
        val main = activity.mainFragment!!
        val page = main.currentPage as WebPage
        val web = page.mWeb as WebView
        val kt = page.mWeb!!
        val link = "http://127.0.0.1:9/b.html"
        val img = "http://127.0.0.1:9/i.png"

        // the engine answers requestFocusNodeHref with the link under the finger
        kt.nLckUrl = link
        pick(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, link, "复制链接")
        val clip = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(link, clip.primaryClip!!.getItemAt(0).text.toString())

        kt.nLckUrl = null
        kt.nLckSrc = img
        pick(web, WebView.HitTestResult.IMAGE_TYPE, img, "查看图片")
        assertEquals(img, shadowOf(web).lastLoadedUrl)

        pick(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, link, "页内查找")
        assertNotNull(page.mTextSearceView)

        kt.nLckUrl = link
        pick(web, WebView.HitTestResult.SRC_ANCHOR_TYPE, link, "新窗口打开")
        assertEquals(link, (main.currentPage as WebPage).PAGE_URL)
    }
}
