/*
 * Drives the m:userdata page with one saved bookmark and one history entry. The bookmark is saved
 * directly through LitePal, while the history entry goes through DataUtils.addHistory and is
 * awaited by polling the HistorySql count with real sleeps. shownRow idles for at most five
 * seconds until the RecyclerView has a holder at a position, then asserts that the row is laid out
 * and visible. Tab 1 switches to the history list, and clicking the bookmark row found earlier
 * must leave the current page at the bookmark's URL.
 */
package cn.obsavan.page.extend

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.action2.UrlRouter
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find

/** 书签历史 (m:userdata): the bookmark tab shows a saved bookmark's row and a tap opens it; the 历史 tab shows a visited page. */
@RunWith(RobolectricTestRunner::class)
class FavoritePageTest {
    @After
    fun waitForBackground() = idleBackground()

    /** The row at pos as laid out on screen (the bookmarks load on another thread): it has a height and is shown. */
    private fun shownRow(list: RecyclerView, pos: Int): View {
        val end = System.currentTimeMillis() + 5000
        // The loop stops at the first holder found or after five seconds, and the assert then
        // names the position that is missing.
        while (list.findViewHolderForAdapterPosition(pos) == null && System.currentTimeMillis() < end) idle()
        val row = list.findViewHolderForAdapterPosition(pos)?.itemView
        assertTrue("row $pos not laid out", row != null && row.height > 0 && row.isShown)
        return row!!
    }

    @Test
    fun bookmarkAndHistoryRowsShowAndABookmarkOpens() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment!!
        // Saved straight to the database before the page opens, so the page's own load reads it.
        Bookmark().apply { name = "PageA"; url = "http://127.0.0.1:9/a.html"; type = 2; catalog = 0; save() }
        DataUtils.addHistory("PageB", "http://127.0.0.1:9/b.html")
        val end = System.currentTimeMillis() + 5000
        // Waits on the database row itself, with real sleeps for up to five seconds, rather than
        // idling the main looper; if the row never appears, the later asserts fail.
        while (LitePal.count(HistorySql::class.java) == 0 && System.currentTimeMillis() < end) Thread.sleep(20)

        UrlRouter.openInApp("m:userdata"); idle()
        val page = main.currentPage!!.requireView().find(FavoritePage::class.java)!!
        val row = shownRow(page.listBookmark.listView, 0)
        assertEquals("PageA", row.findViewById<TextView>(R.id.name).text.toString())
        // The name's bottom edge must not pass the msg view's top edge, so the two views are
        // stacked vertically.
        assertTrue(row.findViewById<View>(R.id.name).bottom <= row.findViewById<View>(R.id.msg).top) // the name over its site

        page.setCurPage(1); idle()                                                  // the 历史 tab
        val history = page.listHistory
        val pos = history.list.indexOfFirst { it.name == "PageB" }
        assertTrue(pos >= 0)
        assertEquals("PageB", shownRow(history, pos).findViewById<TextView>(R.id.name).text.toString())

        // row was found before the tab switch and still belongs to PageA; the PAGE_URL of the page
        // that opens must be the bookmark's URL.
        row.performClick(); idle()
        assertEquals("http://127.0.0.1:9/a.html", main.currentPage!!.PAGE_URL)
    }
}
