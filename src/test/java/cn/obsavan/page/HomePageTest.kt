package cn.obsavan.page

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.CrashHandler
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.app.Dialog
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.browser.SearchPanel
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.ativitity.MainActivity
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    @After
    fun waitForBackground() = idleBackground()

    /**
     * The home page's views come from its ButterKnife binding: tapping the logo enters edit mode
     * (the done button shows), and the done button leaves it again.
     */
    @Test
    fun logoTapEntersEditModeAndDoneLeavesIt() {
        CrashHandler.crashHandling.set(true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.frame })
        val page = HomePage().apply { arguments = Bundle().apply { putString("url", "m:home") } }
        activity.supportFragmentManager.beginTransaction().add(R.id.frame, page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(page.requireView().findViewById<View>(R.id.logoImg) === page.logoImg)
        page.logoImg.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.nAdapter.deletable)
        assertEquals(View.VISIBLE, page.btnComplete.visibility)

        page.btnComplete.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!page.nAdapter.deletable)
    }

    private fun startMain(): MainActivity {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        AppSettings.homeUrl = "m:home" // the settings object outlives a test in the same sandbox
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    private fun tap(list: RecyclerView, pos: Int) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        idle()
    }

    private fun <T : View> Dialog.find(type: Class<T>): T {
        fun walk(v: View): T? = if (type.isInstance(v)) type.cast(v)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        return walk(window!!.decorView)!!
    }

    /** The first start installs the default shortcuts (extensions, bookmarks, history) and the home page shows them. */
    @Test
    fun firstStartShowsTheDefaultShortcuts() {
        val home = startMain().mainFragment!!.currentPage as HomePage
        // the install runs on a background thread beside the page's first load: wait for it, then reload as on a return
        repeat(50) { if (org.litepal.LitePal.count(HomeItemSql::class.java) < 3) Thread.sleep(100) }
        home.upData(); idle()
        assertEquals(listOf("m:extend-list", "m:bookmark", "m:history"), home.nList.map { it.url })
    }

    /**
     * From the add placeholder a built-in shortcut (书签) is added and saved; the search box opens the
     * search panel; tapping a shortcut opens its address.
     */
    @Test
    fun addPlaceholderSavesAShortcutAndShortcutsOpenTheirUrl() {
        val main = startMain().mainFragment!!
        val home = main.currentPage as HomePage
        HomeItemSql("站点", "http://127.0.0.1:9/a.html", "").save()
        home.upData(); idle()

        home.logoImg.performClick(); idle()
        tap(home.listView, home.nList.size - 1)                                  // the add placeholder
        tap(ShadowDialog.getLatestDialog().find(RecyclerView::class.java), 1)   // 软件功能
        tap(ShadowDialog.getLatestDialog().find(RecyclerView::class.java), 0)   // 书签
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnComplete).performClick(); idle()
        home.btnComplete.performClick(); idle()
        assertEquals("m:bookmark", org.litepal.LitePal.order("position asc").find(HomeItemSql::class.java).last().url)
        assertEquals(listOf("站点", "书签"), home.nList.takeLast(2).map { it.name })

        home.requireView().findViewById<View>(R.id.btnInputback).performClick(); idle()
        assertTrue((main.childFragmentManager.fragments.single { it is SearchPanel }).isVisible)

        tap(home.listView, home.nList.indexOfFirst { it.name == "站点" })
        assertEquals("http://127.0.0.1:9/a.html", main.currentPage?.PAGE_URL)
    }

    /**
     * m:home/r opens edit mode with the style drawer, whose sections are filled from the saved
     * style; a change (LOGO 无) shows at once, is saved by the done button and read again by a new page.
     */
    @Test
    fun customiseHomeSavesTheStyleAndANewPageReadsIt() {
        val main = startMain().mainFragment!!
        app.action2.UrlRouter.openInApp("m:home/r"); idle()
        val page = main.currentPage as HomePage
        assertTrue(page.nAdapter.deletable && page.drawer.isDrawerOpen(android.view.Gravity.RIGHT))
        val logoRow = page.layoutSetView.set_logo.getChildAt(1) as ViewGroup  // header, then 图片/文字/无
        logoRow.getChildAt(2).performClick(); idle()
        assertEquals(View.GONE, page.logoImg.visibility)
        page.btnComplete.performClick(); idle()

        app.action2.UrlRouter.openInApp("m:home"); idle()
        val again = main.currentPage as HomePage
        assertTrue(again !== page)
        assertEquals(View.GONE, again.logoImg.visibility)
        assertEquals(View.GONE, again.logoText.visibility)
    }

    /** A shortcut without an image shows its first character on its coloured round card, the name under it. */
    @Test
    fun shortcutShowsItsTextIconOnItsCard() {
        val home = startMain().mainFragment!!.currentPage as HomePage
        HomeItemSql("站点", "http://127.0.0.1:9/a.html", "").save()
        home.upData(); idle()
        home.listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        home.listView.layout(0, 0, 1080, home.listView.measuredHeight)
        val row = home.listView.findViewHolderForAdapterPosition(home.nList.indexOfFirst { it.name == "站点" })!!.itemView
        val card = row.findViewById<View>(R.id.imgback)
        val icon = row.findViewById<android.widget.TextView>(R.id.textimg)
        assertEquals("站", icon.text.toString())
        assertTrue(card.height > 0 && icon.parent === card && icon.height > 0)
        assertTrue(row.findViewById<View>(R.id.name).top >= card.bottom)
    }
}
