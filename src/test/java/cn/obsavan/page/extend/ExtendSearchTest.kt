/*
 * Saves one KuoZhanSql named 网页时钟 of type 4, builds an FvExtend directly, opens its search box and
 * types 网页. It then lays the page out at 1080 by 1920 and checks that listSearch holds exactly
 * that one name and has been given some height.
 */
package cn.obsavan.page.extend

import cn.obsavan.ativitity.idle
import android.view.View
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.junit.After
import cn.obsavan.ativitity.idleBackground

@RunWith(RobolectricTestRunner::class)
class ExtendSearchTest {

    @After
    fun waitForBackground() = idleBackground()

    /** The manager's 搜索: the typed name lists the matching extensions in a result list the page gives room to. */
    @Test
    fun searchListsMatchesWhereTheyShow() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        KuoZhanSql().apply { name = "网页时钟"; type = 4; sign = "clock" }.save()
        val fv = FvExtend(activity)
        idle()
        fv.findViewById<View>(R.id.btnSearch).performClick()
        fv.tdSearch.text = "网页"
        // An exact 1920 height gives the page a fixed size, so a zero height for listSearch would
        // mean the page left it no room.
        fv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        fv.layout(0, 0, 1080, 1920)
        assertEquals(listOf("网页时钟"), fv.listSearch.list.map { it.name })
        // Height is only known after layout, which is why the measure and layout calls come before
        // this check.
        assertTrue(fv.listSearch.height > 0)
    }
}
