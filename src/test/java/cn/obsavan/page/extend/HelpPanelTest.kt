/*
 * Checks the Jian manual panel (HelpPanel) inside a Robolectric MainActivity. The first test
 * points the remote and home addresses at a local address and waits for E3FunSql rows of type 1 to
 * exist. It then opens the manual through the router and checks the parameters and return type of
 * two functions. The second test saves its own category and function rows and checks how the tab
 * and row views are drawn. In both, choosing a tab goes through selectTab with an index found by
 * name in listLeft, after which listContent holds that tab's functions.
 */
package cn.obsavan.page.extend

import android.view.View
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.E3FunSql
import cn.obsavan.ativitity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find

/** The Jian manual (m:e3help) lists the functions that the first run imports from assets text/funs.eon. */
@RunWith(RobolectricTestRunner::class)
class HelpPanelTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun manualListsTheImportedFunctions() {
        CrashHandler.crashHandling.set(true)
        // These setup values are written before the activity is built, because setup() runs the
        // activity's creation with whatever they hold then.
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Idles at most 30 times and stops once any type=1 row exists, since the rows may not be
        // there right after setup; if they never come, the single() calls below fail.
        repeat(30) { if (LitePal.where("type=1").count(E3FunSql::class.java) == 0) idle() }

        UrlRouter.openInApp("m:e3help")
        idle()
        // find searches the whole decor view; error turns a missing panel into a failure with a
        // message instead of a null.
        val help = activity.window.decorView.find(HelpPanel::class.java) ?: error("no manual")
        // indexOfFirst gives -1 when no tab is named M, and that -1 goes to selectTab as it is.
        help.selectTab(help.listLeft.list.indexOfFirst { it.name == "M" })
        // single fails on zero or on two matching rows, so this also checks that 窗口管理 is listed
        // exactly once.
        val item = help.listContent.list.single { it.name == "窗口管理" }
        assertEquals(0, item.pars.size)
        help.selectTab(help.listLeft.list.indexOfFirst { it.name == "系统" })
        val md5 = help.listContent.list.single { it.name == "取MD5值" }
        // A parameter without a type maps to null here, which makes the comparison with
        // listOf("文本") fail.
        assertEquals(listOf("文本"), md5.pars.map { it.type?.name })
        assertEquals("文本", md5.returnItem.a)
    }

    /** The manual's left tabs show their names; a function row shows its name, and a tap opens its 复制/调试 buttons. */
    @Test
    fun tabsShowNamesAndARowOpensItsButtons() {
        cn.obsavan.ativitity.quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // The category is saved first so that its id exists when it is passed to the function row.
        val cat = E3FunSql(0, "甲类", 0).also { it.save() }
        // pars = "[]" gives the function an empty parameter list, which is why its row is expected
        // to read 甲函数().
        E3FunSql(cat.id, "甲函数", 1).apply { pars = "[]" }.save()
        val help = HelpPanel(activity)
        activity.setContentView(help)
        help.loadData()
        idle()
        // The saved category is expected at adapter position 1, not 0, of the left tab list.
        val tab = help.listLeft.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("甲类", tab.findViewById<android.widget.TextView>(cn.obsavan.mbrowser.R.id.name).text.toString())

        val rows = help.listContent
        // Before any tap the row has no btnCopy view at all, so findViewById returns null rather
        // than a hidden view.
        assertEquals(null, rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(cn.obsavan.mbrowser.R.id.btnCopy))
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        // The view holder is looked up again after the click instead of reusing the earlier
        // itemView, since the tap can rebind the row.
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("甲函数()", row.findViewById<android.widget.TextView>(cn.obsavan.mbrowser.R.id.name).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(cn.obsavan.mbrowser.R.id.btnCopy).visibility)
    }
}
