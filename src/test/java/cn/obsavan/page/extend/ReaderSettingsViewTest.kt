/*
 * Opens the 个性化设置 page through the router and works its 夜间模式 row. The test finds the page's list
 * and reads the row's value from its drawn view. It calls the list's click listener and picks 暗色
 * in the dialog that opens. It then checks the stored nightMode, the row's data and the drawn
 * text.
 */
package cn.obsavan.page.extend

import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find
import cn.obsavan.ativitity.byText
import android.view.View
import app.action2.UrlRouter
import app.settings.AppSettings
import cn.obsavan.apps.App
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import cn.obsavan.ativitity.idleBackground

/** 个性化设置 (`m:set-ui`): 夜间模式 opens its choice card; 暗色 is stored and drawn on the row. */
@RunWith(RobolectricTestRunner::class)
class ReaderSettingsViewTest {
    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun nightModeChoiceIsKept() {
        quietStart()
        // Starting from 0 is what makes the row first read 跟随系统; the setting lasts beyond one
        // test, so it is set here.
        AppSettings.nightMode = 0
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        UrlRouter.openInApp("m:set-ui")
        idle()
        // firstNotNullOf tries each fragment's view in turn and throws when none holds a
        // ReaderSettingsView.
        val list = activity.supportFragmentManager.fragments.firstNotNullOf { it.view?.find(ReaderSettingsView::class.java) }.listView
        val i = list.getList().indexOfFirst { it.name == App.getString2(R.string.夜间模式) }
        // the row is drawn on opening (no scrolling), with its value
        val shown = { list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<android.widget.TextView>(R.id.value).text.toString() }
        assertEquals(App.getString2(R.string.跟随系统), shown())
        // The adapter's click listener is called directly with the row index instead of tapping a
        // view.
        list.nAdapter!!.getOnItemClickListener()!!.onItemClick(list.nAdapter!!, list, i)
        idle()
        // byText finds the text view; the loop climbs to the first clickable parent, the row that
        // takes the click.
        var row = ShadowDialog.getLatestDialog().window!!.decorView.byText(App.getString2(R.string.暗色))!!
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        idle()
        // Choosing 暗色 is expected to store 1.
        assertEquals(1, AppSettings.nightMode)
        assertEquals(App.getString2(R.string.暗色), list.getItemAt(i).value)
        assertEquals(App.getString2(R.string.暗色), shown()) // redrawn at once (EdListView.re)
    }
}
