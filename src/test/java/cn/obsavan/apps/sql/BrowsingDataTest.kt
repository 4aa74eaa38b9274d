/*
 * Each test calls the program's own entry points and checks the LitePal rows they leave. Those
 * entry points are the add-bookmark callback, HTML bookmark import and export, saving a home item,
 * history, the search tips view and the site settings page. History rows are waited for with
 * waitFor, and other writes get a short sleep before their rows are read.
 */
package cn.obsavan.apps.sql

import app.settings.AppSettings
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.utils.BookmarkSaveCallback
import cn.obsavan.apps.utils.BookmarkUtils
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.page.extend.SiteSettingsPage
import cn.obsavan.theme.def.so1.FpSoADataTipsView
import cn.wellalix.page.web.c.WebConfigItem
import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Bookmarks, history, search history and site settings, written and read back through the program's own classes. */
@RunWith(RobolectricTestRunner::class)
class BrowsingDataTest {

    /**
     * Polls every 20 ms for up to 5 seconds and returns quietly on timeout; the assertion that
     * follows reports the failure.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun bookmarkFromTheAddDialogExportsAndReimportsIntoAFolderWithoutDuplicates() {
        var saved: Any? = null
        // the add dialog's save: a blank title saves nothing; "show on home" adds a home item
        BookmarkSaveCallback({ saved = it }, -1).invoke(" ", "http://127.0.0.1/x", "", 0, "", false)
        assertNull(saved)
        BookmarkSaveCallback({ saved = it }, -1).invoke("a", "http://127.0.0.1/a", "", 0, "", true)
        assertEquals("http://127.0.0.1/a", (saved as Bookmark).url)
        assertEquals(1, LitePal.where("url=?", "http://127.0.0.1/a").count(HomeItemSql::class.java))

        val html = "<dl><dt><h3>F</h3>\n<dl><dt><a href=\"http://127.0.0.1/b\" type=\"2\">b</a></dt></dl></dt></dl>"
        // Importing the same HTML twice and then calling single() on both the folder and its
        // bookmark proves the second import added no duplicate; single() throws on zero or several
        // rows.
        repeat(2) { BookmarkUtils.importBookmarksHtml(Jsoup.parse(html).body(), 0) }
        // The folder is found as type "15" named F, and its bookmark by a catalog equal to the
        // folder's id.
        val folder = LitePal.where("type=? and name=?", "15", "F").find(Bookmark::class.java).single()
        val b = LitePal.where("catalog=?", folder.id.toString()).find(Bookmark::class.java).single()
        assertEquals("b" to "http://127.0.0.1/b", b.name to b.url)

        val out = BookmarkUtils.exportBookmarksHtml(0)
        assertTrue(out, out.contains("<h3>F</h3>") && out.contains("href=\"http://127.0.0.1/b\"") && out.contains(">a</a>"))
        // Deleting the folder also removes its bookmark, leaving only a.
        BookmarkUtils.deleteBookmark(folder)
        assertEquals(listOf("a"), LitePal.findAll(Bookmark::class.java).map { it.name })
    }

    /** A bookmark whose name holds markup characters comes back from an export under the same name. */
    @Test
    fun bookmarkWithMarkupInItsNameSurvivesExportAndImport() {
        Bookmark().apply { type = 2; name = "Use <div> & \"quotes\""; url = "http://127.0.0.1/?a=1&b=2" }.save()
        val out = BookmarkUtils.exportBookmarksHtml(0)
        // Clears the table, so single() can only see the reimported row.
        LitePal.deleteAll(Bookmark::class.java)
        // The export is wrapped in <dl>, the shape the import reads.
        BookmarkUtils.importBookmarksHtml(Jsoup.parse("<dl>$out</dl>").body(), 0)
        val b = LitePal.findAll(Bookmark::class.java).single()
        assertEquals("Use <div> & \"quotes\"" to "http://127.0.0.1/?a=1&b=2", b.name to b.url)
    }

    /** A page without a title (as history keeps some) goes onto the home page as 未命名 with that name's text icon. */
    @Test
    fun untitledPageAddedToHomeGetsTheDefaultNameAndItsIcon() {
        // The title is empty, as some history entries have.
        ExtendUtils.saveHomeItem("", "http://127.0.0.1/n", "")
        val item = LitePal.where("url=?", "http://127.0.0.1/n").findFirst(HomeItemSql::class.java)
        assertEquals("未命名", item.name)
        assertTrue(item.img, item.img.startsWith("t:未#"))
    }

    @Test
    fun historyUpdatesAVisitWithinAMinuteAndAddsALaterOne() {
        DataUtils.addHistory("t", "http://127.0.0.1/h")
        waitFor { LitePal.count(HistorySql::class.java) == 1 }
        val first = LitePal.findAll(HistorySql::class.java).single()
        assertEquals(2, first.type)
        // A second visit within a minute updates the first row instead of adding one; with no
        // count change to wait for, a 300 ms sleep gives the write time.
        DataUtils.addHistory("t", "http://127.0.0.1/h")
        Thread.sleep(300)
        assertEquals(listOf(first.id), LitePal.findAll(HistorySql::class.java).map { it.id })

        // Moving the row back 120000 ms (two minutes) puts it outside the minute, so the next
        // visit adds a row; ordered by time descending, the older row comes second.
        first.time -= 120_000
        first.save()
        DataUtils.addHistory("t", "http://127.0.0.1/h")
        waitFor { LitePal.count(HistorySql::class.java) == 2 }
        val rows = LitePal.where("url=? and name=?", "http://127.0.0.1/h", "t").order("time desc").find(HistorySql::class.java)
        assertEquals(2, rows.size)
        assertEquals(first.id, rows[1].id)
    }

    @Test
    fun searchKeywordsAreRecordedOnceAndShownNewestLastAfterTheClearTag() {
        val tips = FpSoADataTipsView(RuntimeEnvironment.getApplication(), null)
        AppSettings.noRecordMode = false
        tips.addKeyWordsData("k1")
        // The 5 ms sleeps give each keyword a distinct time to sort by.
        Thread.sleep(5)
        tips.addKeyWordsData("k2")
        Thread.sleep(5)
        tips.addKeyWordsData("k1")
        AppSettings.noRecordMode = true
        tips.addKeyWordsData("k3")
        AppSettings.noRecordMode = false
        // Repeating k1 adds no row and k3 is skipped in no-record mode, leaving k1 and k2.
        assertEquals(2, LitePal.count(SearchHistorySql::class.java))

        tips.setKeyword("")
        val tags = tips.tagListView.getList()
        assertEquals(listOf(-1), tags.take(1).map { it.type })
        // The tag of type -1 leads; k1 was recorded again after k2, so it is newer and shown last.
        assertEquals(listOf("k2", "k1"), tags.drop(1).map { it.name2 })
    }

    @Test
    fun siteSettingSavedFromItsPageAppliesToPagesOfThatHost() {
        val page = SiteSettingsPage(RuntimeEnvironment.getApplication())
        page.loadParams(arrayListOf(OItem("url", "http://127.0.0.1:8080/a/b")))
        assertNull(LitePal.where("host=?", "127.0.0.1:8080").findFirst(WebsiteSql::class.java))
        // the switch of row 3 (no pictures) turned on
        page.lv.nAdapter!!.checkedCallback!!.invoke(true, 3)

        // One toggle creates the row with only noPic on; the other fields keep their defaults.
        val site = LitePal.where("host=?", "127.0.0.1:8080").findFirst(WebsiteSql::class.java)
        assertTrue(site.noPic)
        assertFalse(site.pcMode)
        assertEquals("", site.ua)

        AppSettings.noPicMode = false
        assertTrue(WebConfigItem().reloadConfig("http://127.0.0.1:8080/c").enableNoPic)
        assertFalse(WebConfigItem().reloadConfig("http://127.0.0.2/c").enableNoPic)
    }
}
