package cn.obsavan.apps.utils

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.ivue.listview.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExtendGroupDialogTest {

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }

    private fun allViews(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

    /** 添加 → 分组管理 lists the stored groups; its 添加 asks a name and stores the group; 取消 closes it. */
    @Test
    fun groupDialogListsAndAddsGroups() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        ExtendGroupSql().apply { name = "甲组"; position = 0 }.save()
        val fv = FvExtend(activity)
        activity.setContentView(fv)
        idle()

        fv.getAddButton().performClick()
        idle()
        val menu = allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EdListView>().single()
        menu.nAdapter!!.getOnItemClickListener()!!.onItemClick(menu.nAdapter!!, menu,
            menu.getList().indexOfFirst { it.name == App.getString2(R.string.分组管理) })
        idle()

        val dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        assertEquals(App.getString2(R.string.分组管理), root.findViewById<TextView>(R.id.ttName).text.toString())
        val groups = allViews(root).filterIsInstance<ListView>().single()
        assertEquals(listOf("甲组"), groups.list.map { it.name })
        assertTrue(groups.height > 0)

        root.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().first().setText("乙组")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn0).performClick()
        idle()
        assertEquals(listOf("甲组", "乙组"), LitePal.order("position asc").find(ExtendGroupSql::class.java).map { it.name })
        assertEquals(listOf("甲组", "乙组"), groups.list.map { it.name })

        root.findViewById<View>(R.id.btnCancel).performClick()
        idle()
        assertFalse(dialog.isShowing)
    }
}
