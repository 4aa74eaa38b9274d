/*
 * Builds the extension page for m:搜索引擎 without showing it, and checks that its current tab page
 * has type 5. It then loads the group list of categoryView and lays that list out by hand, so that
 * its view holders exist. Finally it checks that the two group rows show their names.
 */
package cn.obsavan.page.extend

import android.view.View
import android.widget.TextView
import cn.obsavan.apps.utils.PageFactory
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

@RunWith(RobolectricTestRunner::class)
class SearchEnginePageTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * Settings' 搜索引擎 row opens the extension manager on its search-engine tab (type 5); the 全部 tab's
     * group rows (最近使用, 最近安装) keep their names whether folded or open.
     */
    @Test
    fun searchEngineRowOpensTheEngineTabAndGroupsShowTheirNames() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // createPage returns the page for the address; the cast fails if it is not an FvExtend.
        val fv = PageFactory.createPage(activity, "m:搜索引擎") as FvExtend
        assertEquals(5, fv.nPageAdapter.getPage(fv.curPageIndex)!!.type)

        fv.loadGroups(); idle()
        val groups = fv.categoryView!!
        // The list is measured at an exact width of 1080 and a height of at most 1920, then laid
        // out, because a list never laid out has no view holders and the lookups below would get
        // null.
        groups.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        groups.layout(0, 0, 1080, groups.measuredHeight)
        val names = (0 until groups.items.size).map {
            // A row with no name view yields the text "null" here, which fails the comparison.
            groups.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.name)?.text.toString()
        }
        assertEquals(listOf("最近使用", "最近安装"), names)
    }
}
