/*
 * Tests the extension market against the local store started by serveStore, whose port becomes
 * remoteBase. The first test goes from the manager's add menu to 扩展市场, and polls with one shared
 * counter until the rows, the install dialog and the 已装 label appear; it then checks the database
 * row by sign. The second test opens m:extend-shop?type=updata through UrlRouter.openLink, and
 * checks which child fills the shop's frame before and after another tab is selected.
 */
package cn.obsavan.page.extend

import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.allViews
import android.view.View
import app.settings.SetupPrefs
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import app.action2.UrlRouter
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import cn.obsavan.ativitity.serveStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import cn.obsavan.ativitity.idleBackground

@RunWith(RobolectricTestRunner::class)
class ExtendShopViewTest {

    @After
    fun waitForBackground() = idleBackground()

    /** 添加 → 扩展市场 lists the served feed (stubs/store); a row's 安装 installs its package and the row reads 已装. */
    @Test
    fun marketOpensFromTheManagerAndInstalls() {
        val server = serveStore()
        quietStart()
        // This is written after quietStart, so this base URL is the one in place when the activity
        // is built.
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:${server.address.port}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val fv = FvExtend(activity)
        idle()

        fv.getAddButton().performClick()
        idle()
        val menu = allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EdListView>().single()
        // Invokes the item click listener directly, at the index of the row named with the
        // localised 扩展市场 string, instead of clicking a laid-out row.
        menu.nAdapter!!.getOnItemClickListener()!!.onItemClick(menu.nAdapter!!, menu,
            menu.getList().indexOfFirst { it.name == App.getString2(R.string.扩展市场) })
        idle()
        val shop = allViews(activity.window.decorView).filterIsInstance<ExtendShopView>().single()
        // The feed, the package and the install each come over the network on a background thread.
        var n = 0
        // One counter n spans all three waits, so the test idles at most 60 times in total; a
        // holder at position 1 means both feed rows are bound.
        while (shop.dataList.findViewHolderForAdapterPosition(1) == null && n++ < 20) idle()
        assertEquals(listOf("网页时钟", "阅读笔记"), shop.dataList.list.map { it.getString("name") })
        // Position 0 is 网页时钟, so its button installs that entry; the dialog that follows is
        // confirmed with btn0.
        shop.dataList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.button).performClick()
        while (ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn0) == null && n++ < 40) idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn0).performClick()
        // Waits for the row's button field to change to 已装, which marks the install as done.
        while (shop.dataList.list[0].getString("button") != App.getString2(R.string.已装) && n++ < 60) idle()
        server.stop(0)

        assertEquals(App.getString2(R.string.已装), shop.dataList.list[0].getString("button"))
        // store-demo-clock is the sign of the served package; findFirst gives null if nothing was
        // installed, and reading name would then throw.
        assertEquals("网页时钟", LitePal.where("sign=?", "store-demo-clock").findFirst(KuoZhanSql::class.java).name)
    }

    /** `m:extend-shop?type=updata` opens on 检测更新: its check view (status line over the list) fills the frame beside the tabs; a feed's tab puts its list back. */
    @Test
    fun updateTabShowsTheCheckView() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        UrlRouter.openLink("m:extend-shop?type=updata", "", false, false, false, false, 0)
        idle()
        val shop = allViews(activity.window.decorView).filterIsInstance<ExtendShopView>().single()
        // On the update tab, checkView is the frame's child, and a non-zero nameView height shows
        // that it was laid out and not just attached.
        assertEquals(shop.frame, shop.checkView.parent)
        assertTrue(shop.checkView.isShown && shop.checkView.nameView.height > 0)
        shop.selectItem(1)
        // After tab 1 is selected, the frame holds only refreshLayout, so the check view has been
        // removed rather than hidden.
        assertEquals(listOf<View>(shop.refreshLayout), (0 until shop.frame.childCount).map { shop.frame.getChildAt(it) })
    }
}
