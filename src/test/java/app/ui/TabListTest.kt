/*
 * Starts MainActivity, opens the tab list from bt1 and adds a tab with btnAdd. It then closes row
 * 0's tab with that row's button and waits until one tab remains.
 */
package app.ui

import android.view.View
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

/** The tab list (the bar's window button): 添加 opens a tab, a row's close button closes that tab. */
@RunWith(RobolectricTestRunner::class)
class TabListTest {
    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun aRowsCloseButtonClosesItsTab() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val tabs = activity.mainFragment!!.tabManager!!
        fun openList(): ItemListDialog {
            activity.findViewById<View>(R.id.bt1).performClick(); idle()
            return tabs.childFragmentManager.findFragmentByTag("win") as ItemListDialog
        }
        openList().requireView().findViewById<View>(R.id.btnAdd).performClick(); idle()
        assertEquals(2, tabs.fragments.size)

        val list = openList().mList
        // One 5-second deadline covers both waits below, so a row or a close that never comes
        // makes the test fail instead of hang.
        val end = System.currentTimeMillis() + 5000
        // Waiting for row 1 means both rows are bound before row 0's button is clicked.
        while (list.findViewHolderForAdapterPosition(1) == null && System.currentTimeMillis() < end) idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.button).performClick()
        while (tabs.fragments.size > 1 && System.currentTimeMillis() < end) idle()
        assertEquals(1, tabs.fragments.size)
    }
}
