/*
 * Opens the settings dialog through the router and opens its 安全与隐私 row through the list's click
 * listener. It then finds that page's EdListView in the fragment tagged with the same string. The
 * test turns the JavaScript switch off and checks both AppSettings and the stored setup value. It
 * then picks 随机 for 包名 and checks the stored empty string and the row's shown value.
 */
package cn.obsavan.page.nv

import android.view.View
import android.widget.Switch
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.App
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find
import cn.obsavan.ativitity.byText

/** 设置 → 安全与隐私: a switch is kept, and 包名 offers its choices and keeps the chosen one. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPageTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun switchesAndPackageNameAreKept() {
        quietStart()
        AppSettings.javascriptEnabled = true // AppSettings outlives a test: start from the stored default
        // Starting from default makes the later check show that picking 随机 really changed the
        // stored value.
        SetupPrefs.putSetupString("伪装包名", "default")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        UrlRouter.openInApp(":setup")
        idle()
        val fm = activity.supportFragmentManager
        val setup = fm.findFragmentByTag("dia:setup")!!.requireView().find(EdListView::class.java)!!
        // The row is found by its name; indexOfFirst would give -1 if the name were absent.
        setup.nAdapter!!.getOnItemClickListener()!!.onItemClick(setup.nAdapter!!, setup, setup.getList().indexOfFirst { it.name == App.getString2(R.string.安全与隐私) })
        idle()
        // The sub-page's fragment is tagged with the page's own title string.
        val list = fm.findFragmentByTag(App.getString2(R.string.安全与隐私))!!.requireView().find(PrivacyPage::class.java)!!.find(EdListView::class.java)!!

        // 启用JavaScript off
        list.scrollToPosition(1)
        idle()
        (list.byText(App.getString2(R.string.启用) + "JavaScript") as Switch).performClick()
        assertFalse(AppSettings.javascriptEnabled)
        // The default true passed here means a value that was never stored would also fail the
        // check.
        assertFalse(SetupPrefs.getSetupBoolean("enableJavascript", true))

        // 包名 → 随机: kept empty and shown as 随机
        val i = list.getList().indexOfFirst { it.name == App.getString2(R.string.包名) }
        list.scrollToPosition(i)
        idle()
        // Here the row's item view is passed as the view argument, unlike the calls that pass the
        // list.
        list.nAdapter!!.getOnItemClickListener()!!.onItemClick(list.nAdapter!!, list.findViewHolderForAdapterPosition(i)!!.itemView, i)
        idle()
        var row = ShadowDialog.getLatestDialog().window!!.decorView.byText("随机")!!
        // byText finds the 随机 label; the loop climbs to its first clickable parent, which takes
        // the click.
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        idle()
        // The default x makes a missing key fail, so the check proves an empty string was stored.
        assertEquals("", SetupPrefs.getSetupString("伪装包名", "x"))
        assertEquals(App.getString2(R.string.随机), list.getItemAt(i).value)
    }
}
