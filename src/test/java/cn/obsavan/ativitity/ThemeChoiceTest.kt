/*
 * Robolectric tests of how the main screen follows the theme id stored in AppSettings.theme. Theme
 * extensions are installed from sources written under AppData.tmpDir, either by the install helper
 * or by cloning the built-in theme through the extension page's long-press menu. After each
 * install, a fresh MainActivity is built and its mainFragment is checked. An FpHostFragment
 * carrying the installed id means the extension hosts the screen, while a DefaultThemeFragment
 * plus a setting of -1 means the id was rejected.
 */
package cn.obsavan.ativitity

import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.nr19.jian.`object`.EON
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.theme.fragment.FpHostFragment
import android.widget.TextView
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk._theme.nav.NavButtonView
import cn.obsavan.extend.studio.mk._theme.nav.NavCardView
import cn.obsavan.extend.studio.mk._theme.nav.QvNav
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal
import org.robolectric.shadows.ShadowDialog
import com.blankj.utilcode.util.FileIOUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import themes.DefaultThemeFragment
import java.io.File
import org.junit.After

@RunWith(RobolectricTestRunner::class)
class ThemeChoiceTest {

    /**
     * JUnit runs this after every test, passed or failed, so idleBackground is called at the end
     * of each one.
     */
    @After
    fun waitForBackground() = idleBackground()

    /**
     * Writes eon as main.eon into its own folder under AppData.tmpDir, turns that folder into a
     * node with scanDirToNode and installs it as type 2, the type the clone test checks its theme
     * has; the id is taken from the record handed to the callback, so that callback must have run
     * before installByType returns or installed!! throws a NullPointerException.
     */
    private fun install(name: String, eon: EON): Long {
        val src = File(AppData.tmpDir, "$name/").apply { mkdirs() }
        FileIOUtils.writeFileFromString(File(src, "main.eon"), eon.toString())
        var installed: KuoZhanSql? = null
        ExtendUtils.installByType(2, ExtendUtils.scanDirToNode(src.path).toString(), false) { installed = it }
        return installed!!.id
    }

    /**
     * A theme extension set as the theme makes the main screen a theme host for that id; an id
     * whose main.eon has no theme section is dropped and the main screen falls back to the default theme.
     */
    @Test
    fun themeExtensionHostsTheMainScreenAndAnInvalidOneFallsBack() {
        quietStart()
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val theme = install("theme-src", EON().apply { this["类型"] = "主题"; this["名称"] = "皮肤"; this["主题"] = EON().apply { this["搜索页"] = "搜索框靠上" } })
        val broken = install("broken-src", EON().apply { this["类型"] = "主题"; this["名称"] = "坏皮肤" })

        AppSettings.theme = theme.toInt()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment
        assertTrue(host is FpHostFragment)
        assertEquals(theme, host!!.requireArguments().getLong("id"))

        AppSettings.theme = broken.toInt()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment
        assertTrue(main is DefaultThemeFragment)
        // The rejected id is not only skipped: the setting itself is reset to -1.
        assertEquals(-1, AppSettings.theme)
    }

    /**
     * 克隆 of the built-in single bar theme installs the bundled template (assets google/tz) as a theme; set as
     * the theme, its bar shows the back, forward, window and menu buttons around the title box, and the window
     * button counts the tabs when a window opens.
     */
    @Test
    fun cloneOfTheBuiltInThemeInstallsAThemeThatShowsItsBar() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // An FvExtend becomes the activity's content view and is switched to the pages of type 2,
        // the type the clone is checked for below.
        val fv = FvExtend(activity)
        activity.setContentView(fv)
        fv.refreshPages()
        fv.selectPageByType(2)
        idle()
        // The built-in theme is the row with id -1; the first ListView holding one is used, and
        // that row's index in its list is long-clicked.
        val lv = allViews(fv).filterIsInstance<ListView>().first { l -> l.list.any { it.id == -1 } }
        fv.onItemLongClick(0f, 0f, lv, lv.list.indexOfFirst { it.id == -1 })
        idle()
        // The long press opens a dialog whose only EdListView is the item menu; its 克隆 entry is
        // clicked through the adapter's own click listener, not a view click.
        val menu = allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EdListView>().single()
        menu.nAdapter!!.getOnItemClickListener()!!.onItemClick(menu.nAdapter!!, menu, menu.getList().indexOfFirst { it.name == App.getString2(R.string.克隆) })
        idle()
        allViews(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text.toString() == App.getString2(R.string.确定) }.performClick()
        idle()
        // The clone is saved under the name 单栏1; single() fails the test if no row or more than
        // one has that name.
        val theme = LitePal.where("name=?", "单栏1").find(KuoZhanSql::class.java).single()
        assertEquals(2, theme.type)

        AppSettings.theme = theme.id.toInt()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment as FpHostFragment
        val bar = allViews(host.requireView()).filterIsInstance<QvNav>().single()
        // Of the bar's five direct children only the middle one, index 2, is a NavCardView (the
        // title box), so two buttons stand on each side of it.
        assertEquals(listOf(false, false, true, false, false), (0 until bar.childCount).map { bar.getChildAt(it) is NavCardView })
        val buttons = allViews(bar).filterIsInstance<NavButtonView>()
        assertEquals(4, buttons.size)
        cn.obsavan.apps.utils.MenuRegistry.dispatchMenuAction(32) // a new window
        idle()
        assertEquals("2", buttons.single { it.winBtn }.ttName.text.toString())
    }

    /**
     * A theme with a top bar (顶栏) and the default progress position puts the page's progress bar
     * right below that bar.
     */
    @Test
    fun progressBarSitsBelowTheThemesTopBar() {
        quietStart()
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val src = File(AppData.tmpDir, "top-src/").apply { mkdirs() }
        FileIOUtils.writeFileFromString(File(src, "top.mk"), "{类型:\"导航\",属性:{高度:50},数据:[{类型:\"按钮\",图标:\"img:caidan\",点击:<简>M.菜单()</简>}]}")
        // top.mk is written first and install uses the same folder name, top-src, so the scan
        // picks up both main.eon and the 顶栏 file it names.
        val theme = install("top-src", EON().apply { this["类型"] = "主题"; this["名称"] = "顶栏皮肤"; this["主题"] = EON().apply { this["顶栏"] = "top.mk" } })

        AppSettings.theme = theme.toInt()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment as FpHostFragment
        val top = host.requireView().findViewById<android.view.View>(R.id.fp_nav_top)
        val progress = host.requireView().findViewById<android.view.View>(R.id.progress)
        // The top bar's parent is measured at exactly 1080 by 1920 and laid out by hand, so the
        // heights and edges read below are set.
        val root = top.parent as android.view.View
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        // A nonzero height keeps the next check from passing with both views collapsed onto one
        // edge, such as a zero-height bar and the progress bar both at top 0.
        assertTrue(top.height > 0)
        assertEquals(top.bottom, progress.top)
    }
}
