/*
 * Checks the per-row 更多 button in extension lists. A page built by PageFactory for m:搜索引擎 has its
 * current tab's ListView cleared and given one row, which is laid out by hand. That row's button
 * must be visible and is clicked, and one EdListView in the dialog that opens must list 编辑. A
 * PrivateSpacePage's extendList gets the same row, and there the button must be GONE.
 */
package cn.obsavan.page.extend

import android.view.View
import android.view.ViewGroup
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.utils.PageFactory
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.wellalix.widget.listview.ListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

@RunWith(RobolectricTestRunner::class)
class ExtendRowButtonTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * Walks the view tree depth first and collects every EdListView rather than only the first,
     * since the check below passes if any one of them lists 编辑.
     */
    private fun menus(v: View?): List<EdListView> = when (v) {
        is EdListView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { menus(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** A row's 更多 button in the extension manager opens the row's menu (编辑, 分组, ...). */
    @Test
    fun rowButtonOpensTheRowMenu() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val fv = PageFactory.createPage(activity, "m:搜索引擎") as FvExtend
        idle()
        val list = fv.nPageAdapter.getPage(fv.curPageIndex)!!.view.findViewById<ListView>(R.id.listView)
        // Clearing the list first leaves the added row at position 0, which the holder lookup
        // below relies on.
        list.clearList()
        list.addItem(ListItem().apply { id = 1; name = "引擎"; t2 = 5 })
        // Laying out at 1080 wide by at most 1920 high makes the RecyclerView bind position 0, so
        // its holder exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.button)
            .also { assertEquals(View.VISIBLE, it.visibility) }.performClick()
        idle()
        val shown = ShadowDialog.getLatestDialog()?.window?.decorView
        assertTrue(menus(shown).any { m -> m.getList().any { it.name == "编辑" } })

        // 私密空间's list opens the row menu on a long press: nothing takes 更多 there, so it stays hidden
        val space = PrivateSpacePage(activity).extendList
        space.addItem(ListItem().apply { id = 1; name = "引擎"; t2 = 5 })
        space.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        space.layout(0, 0, 1080, space.measuredHeight)
        assertEquals(View.GONE, space.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.button).visibility)
    }
}
