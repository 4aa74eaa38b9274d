/*
 * Builds a TabPagerLayout by hand with two QvEv pages and matching tabs, then checks that
 * setPos(1) both moves the pager to the second page and raises that page's state to 1.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import cn.nr19.jian.token.EONNode
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.extend.studio.mk._ev.QvEv
import cn.obsavan.page.extend.PageItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TabPagerLayoutTest {

    @After
    fun waitForBackground() = idleBackground()

    /** setPos on a page that isn't loaded yet shows that page and loads it. */
    @Test
    fun setPosShowsAndLoadsThePage() {
        CrashHandler.crashHandling.set(true)
        val context = RuntimeEnvironment.getApplication()
        val resolver = VarResolver(EONNode(), JianRunLei(0, "", null), null)
        val layout = TabPagerLayout(context, QvTabLayout(context, resolver))
        for (title in listOf("一", "二")) {
            layout.mPagerAdapter.addPage(PageItem(QvEv(context, resolver), title))
            layout.mTab.addTab(title)
        }
        // The adapter is told of both pages before setPos, so index 1 exists for the pager.
        layout.mPagerAdapter.notifyDataSetChanged()
        layout.pageLoadEnabled = true
        layout.setPos(1)
        assertEquals(1, layout.pager.currentItem)
        // Page 1 was never loaded before setPos; state 1 is what the test takes as loaded.
        assertEquals(1, layout.mPagerAdapter.pages[1].state)
    }
}
