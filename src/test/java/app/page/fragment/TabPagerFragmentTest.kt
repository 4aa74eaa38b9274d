package app.page.fragment

import app.settings.AppSettings
import app.ui.ItemListDialog
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.utils.MenuRegistry
import cn.obsavan.ativitity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

@RunWith(RobolectricTestRunner::class)
class TabPagerFragmentTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * After a launch the main page holds one tab; the menu's new window (32) adds a second one and
     * shows it, picking the first in the tab list (1) shows it and hides the second, and the menu's
     * close (8) removes the shown tab and shows the one that is left.
     */
    @Test
    fun newTabSwitchAndClose() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val main = activity.mainFragment!!
        val tabs = main.tabManager!!
        assertEquals(1, main.tabCount)
        val first = tabs.currentFragment()!!

        MenuRegistry.dispatchMenuAction(32)
        idle()
        assertEquals(2, main.tabCount)
        assertEquals(1, tabs.currentIndex)
        val second = tabs.currentFragment()!!
        assertTrue(second !== first && second.isVisible && first.isHidden)
        assertEquals("http://127.0.0.1:9/", main.currentPage?.PAGE_URL)

        // the tab list (menu 1) lists both tabs; picking the first one shows it
        MenuRegistry.dispatchMenuAction(1)
        idle()
        val list = (tabs.childFragmentManager.findFragmentByTag("win") as ItemListDialog).mList
        assertEquals(2, list.list.size)
        list.layoutManager!!.findViewByPosition(0)!!.performClick()
        idle()
        assertSame(first, main.currentFragment)
        assertTrue(first.isVisible && second.isHidden)

        MenuRegistry.dispatchMenuAction(8)
        idle()
        assertEquals(1, main.tabCount)
        assertEquals(0, tabs.currentIndex)
        assertSame(second, main.currentFragment)
        assertTrue(second.isVisible)
        assertFalse(first.isAdded)
    }
}
