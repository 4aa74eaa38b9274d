/*
 * Robolectric tests that drive the main activity's bottom bar (MfpNavView) and its swipe slot
 * strip (MfpNav2View) through real clicks and touch events. The first test serves a one-line HTML
 * page from an in-process HttpServer and seeds setup prefs, including a bar config, before the
 * activity is built. It then works the buttons in a set order: it opens the local page first so
 * back has a page to leave, a long press on back can go forward to it again, and home can return.
 * The second test builds a forward history the same way, then sends one MotionEvent stream through
 * the activity so the bar sees a drag from its title.
 */
package cn.obsavan.theme.mfp

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.action2.UrlRouter
import app.browser.SearchPanel
import app.settings.SetupPrefs
import app.ui.BottomMenuFragment
import app.ui.ItemListDialog
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.theme.mfp.nav.MfpNav2View
import cn.obsavan.theme.mfp.nav.MfpNavView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

@RunWith(RobolectricTestRunner::class)
class MfpNavBarTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * The default screen's bar, by its default config: the tab list, back, home and the main menu (the stored
     * config here also sets a long press on back to forward). On a page from 127.0.0.1 the bar shows the page's
     * address, and clicking it opens the search page holding that address.
     */
    @Test
    fun barButtonsActOnTheTabs() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets the same small page titled A, and the length is sent before the body is
        // written.
        server.createContext("/") { ex ->
            val body = "<html><title>A</title></html>".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // The finally block stops the server even when an assertion fails part way.
        try {
            CrashHandler.crashHandling.set(true)
            // These prefs are written before buildActivity, so they are already in place when the
            // activity starts.
            SetupPrefs.putSetupBoolean("firstOpen", false)
            SetupPrefs.putSetupBoolean("securetips", false)
            SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
            SetupPrefs.putSetupString("mfpNavConfig", """{"u1":1,"u2":2,"u3":3,"u4":4,"f2":10}""")
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idle()
            val main = activity.mainFragment!!
            val tabs = main.tabManager!!
            val nav = activity.findViewById<MfpNavView>(R.id.mfpNav)
            assertTrue(nav.isShown)
            assertEquals(listOf(1, 2, 3, 4), nav.mButtonList.map { it.type })
            val (win, back, home, menu) = nav.mButtonList

            menu.performClick()
            idle()
            // The menu sheet is looked up by its "menu" tag in the tab manager's child fragment
            // manager, not in the activity's.
            val sheet = tabs.childFragmentManager.findFragmentByTag("menu") as BottomMenuFragment
            // the 28 default items in pages of 15
            assertEquals(listOf(15, 13), sheet.nAdapter.pages.map { (it.view as ListView).list.size })
            // The sheet is dismissed so it does not sit over the next button's dialog.
            sheet.dismiss()

            win.performClick()
            idle()
            val windows = tabs.childFragmentManager.findFragmentByTag("win") as ItemListDialog
            // Only the start page is open at this point, so the window list holds exactly one
            // entry.
            assertEquals(1, windows.mList.list.size)
            windows.dismiss()

            val url = "http://127.0.0.1:${server.address.port}/a.html"
            UrlRouter.openInApp(url)
            idle()
            assertEquals(url, main.currentPage?.PAGE_URL)
            assertEquals(url, nav.mName.text.toString())
            nav.mName.performClick()
            idle()
            // single fails if the click left no SearchPanel or more than one.
            val search = main.childFragmentManager.fragments.single { it is SearchPanel } as SearchPanel
            assertTrue(search.isVisible)
            assertEquals(url, search.tdKeyword.text.toString())
            // The back press must be handled (true) and leave the page in place before the bar's
            // own back button is tested.
            assertTrue(main.onBack())
            idle()

            // Back from a.html returns to m:home, the long press then goes forward to a.html, and
            // home returns to m:home, so each step needs the one before it.
            back.performClick()
            idle()
            assertEquals("m:home", main.currentPage?.PAGE_URL)
            back.performLongClick()
            idle()
            assertEquals(url, main.currentPage?.PAGE_URL)
            home.performClick()
            idle()
            assertEquals("m:home", main.currentPage?.PAGE_URL)
            assertEquals("主页", nav.mName.text.toString()) // the home page's title
        } finally {
            server.stop(0)
        }
    }

    /**
     * A swipe from the bar's title, by the default config (slots back, refresh, home, close, forward): the swipe
     * slots show, moving over the right-hand fifth marks slot 5, and letting go there goes forward; a tap opens the
     * search page.
     */
    @Test
    fun titleSwipeRunsASlot() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val main = activity.mainFragment!!
        val nav = activity.findViewById<MfpNavView>(R.id.mfpNav)
        val slots = activity.findViewById<MfpNav2View>(R.id.mfpNav2)
        // This is the start page's address, kept so the return after the back press can be
        // checked.
        val home = main.currentPage?.PAGE_URL
        val url = "http://127.0.0.1:9/a.html"
        // Opening a page and going back leaves a forward entry, which is the target of the swipe
        // to slot 5.
        UrlRouter.openInApp(url)
        idle()
        assertTrue(main.onBack())
        idle()
        assertEquals(home, main.currentPage?.PAGE_URL)

        // getLocationInWindow gives window coordinates, the same space dispatchTouchEvent uses;
        // for example a title at (100, 1800) sized 400 by 100 gives a touch point of (300, 1850).
        val at = IntArray(2).also { nav.mName.getLocationInWindow(it) }
        val x = at[0] + nav.mName.width / 2f
        val y = at[1] + nav.mName.height / 2f
        // A point 10 px inside the right edge falls in the right-hand fifth; on a 320 px wide
        // screen that fifth starts at 256 and this point is 310.
        val right = activity.window.decorView.width - 10f
        val t = SystemClock.uptimeMillis()
        // All events share downTime t and differ only in eventTime t + dt, so they read as one
        // gesture.
        fun touch(action: Int, dt: Long, tx: Float, ty: Float) =
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + dt, action, tx, ty, 0))
        touch(MotionEvent.ACTION_DOWN, 0, x, y)
        // Two moves to the right edge, 60 px and then 120 px above the title.
        touch(MotionEvent.ACTION_MOVE, 100, right, y - 60)
        touch(MotionEvent.ACTION_MOVE, 200, right, y - 120)
        assertEquals(View.VISIBLE, slots.visibility)
        assertEquals(5, slots.sel)
        assertEquals(View.VISIBLE, slots.findViewById<View>(R.id.v5x).visibility)
        touch(MotionEvent.ACTION_UP, 300, right, y - 120)
        idle()
        // Letting go hides the strip and resets sel to 0 as well as running the slot.
        assertEquals(View.GONE, slots.visibility)
        assertEquals(0, slots.sel)
        assertEquals(url, main.currentPage?.PAGE_URL)

        // a plain tap still opens the search page
        assertFalse(main.childFragmentManager.fragments.any { it is SearchPanel && it.isVisible })
        // A down and an up at the same point 50 ms apart with no move in between make a plain tap.
        touch(MotionEvent.ACTION_DOWN, 400, x, y)
        touch(MotionEvent.ACTION_UP, 450, x, y)
        idle()
        assertTrue(main.childFragmentManager.fragments.any { it is SearchPanel && it.isVisible })
    }
}
