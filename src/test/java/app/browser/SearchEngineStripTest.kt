package app.browser

import cn.obsavan.ativitity.idle
import android.view.View
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import cn.obsavan.ativitity.idleBackground

@RunWith(RobolectricTestRunner::class)
class SearchEngineStripTest {

    @After
    fun waitForBackground() = idleBackground()

    /** Opens the search panel (as the home page's search box does) with two engines installed. */
    private fun openPanel(): SearchPanel {
        quietStart()
        KuoZhanSql().apply { name = "引擎一"; type = 5; position = 0; save() }
        KuoZhanSql().apply { name = "引擎二"; type = 5; position = 1; save() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment!!
        main.onPageChanged(null)
        idle()
        return main.childFragmentManager.fragments.single { it is SearchPanel } as SearchPanel
    }

    /** The search page's engine strip lists the installed engines, the first one chosen. */
    @Test
    fun searchPageListsTheEngines() {
        val panel = openPanel()
        assertEquals(listOf("引擎一", "引擎二"), panel.listAEngine.mLv.list.map { it.name })
        assertEquals(panel.listAEngine.mLv.list[0].id, panel.selectedEngineId)
    }

    /** The strip's more button opens the dialog of all engines. */
    @Test
    fun moreButtonShowsAllEngines() {
        val panel = openPanel()
        panel.listAEngine.mMore.performClick()
        idle()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listView)
        assertEquals(listOf("引擎一", "引擎二"), list.list.map { it.name })
    }

    /** The address tips (http://, https://, /, ., com, cn) sit side by side in their strip, all in view. */
    @Test
    fun addressTipsAllShow() {
        val tips = openPanel().listUrlTips
        tips.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST))
        tips.layout(0, 0, 1080, tips.measuredHeight)
        assertEquals("cn", tips.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<android.widget.TextView>(R.id.name).text.toString())
    }
}
