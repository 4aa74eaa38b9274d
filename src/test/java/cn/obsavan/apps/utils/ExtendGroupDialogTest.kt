/*
 * Drives the extension manager's group dialog under Robolectric on a started MainActivity. It
 * checks both the dialog's list and the stored ExtendGroupSql rows as groups are listed, added,
 * renamed, deleted and dragged into a new order. Each dialog is looked up through
 * ShadowDialog.getLatestDialog, so every click is followed by idle() before the next lookup. After
 * each test, idleBackground waits for background work.
 */
package cn.obsavan.apps.utils

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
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
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.allViews

@RunWith(RobolectricTestRunner::class)
class ExtendGroupDialogTest {

    @After
    fun waitForBackground() = idleBackground()

    /** 添加 → 分组管理 lists the stored groups; its 添加 asks a name and stores the group; 取消 closes it. */
    @Test
    fun groupDialogListsAndAddsGroups() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // The group is stored before FvExtend is built, so the dialog opens with one row to list.
        ExtendGroupSql().apply { name = "甲组"; position = 0 }.save()
        val fv = FvExtend(activity)
        activity.setContentView(fv)
        idle()

        fv.getAddButton().performClick()
        idle()
        // The add menu is the single EdListView in the latest dialog. Its entry is chosen by its
        // label from resources, not by a fixed index.
        val menu = allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EdListView>().single()
        menu.nAdapter!!.getOnItemClickListener()!!.onItemClick(menu.nAdapter!!, menu,
            menu.getList().indexOfFirst { it.name == App.getString2(R.string.分组管理) })
        idle()

        val dialog = ShadowDialog.getLatestDialog()
        val root = dialog.window!!.decorView
        assertEquals(App.getString2(R.string.分组管理), root.findViewById<TextView>(R.id.ttName).text.toString())
        val groups = allViews(root).filterIsInstance<ListView>().single()
        assertEquals(listOf("甲组"), groups.list.map { it.name })
        // A positive height shows that the group list was laid out inside the dialog.
        assertTrue(groups.height > 0)

        root.findViewById<View>(R.id.btnAdd).performClick()
        idle()
        // The name prompt's first EditText takes the text, and btn0 confirms it.
        allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().first().setText("乙组")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn0).performClick()
        idle()
        assertEquals(listOf("甲组", "乙组"), LitePal.order("position asc").find(ExtendGroupSql::class.java).map { it.name })
        // The already open dialog's list shows the new group without being reopened.
        assertEquals(listOf("甲组", "乙组"), groups.list.map { it.name })

        root.findViewById<View>(R.id.btnCancel).performClick()
        idle()
        assertFalse(dialog.isShowing)
    }

    /** 分组管理's rows: a tap renames, 删除 then 确认删除 deletes, a long press drags; ExtendGroupSql follows. */
    @Test
    fun groupRowsRenameDeleteAndDrag() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // Opens the group dialog through DialogLauncherCallback instead of the add menu. The rest
        // of the test works in the latest dialog shown.
        DialogLauncherCallback(0f, 0f, 2, FvExtend(activity)).invoke(activity)
        idle()
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val groups = allViews(root).filterIsInstance<ListView>().single()
        // The holder must be bound at that adapter position, or the !! throws.
        fun row(i: Int) = groups.findViewHolderForAdapterPosition(i)!!.itemView
        fun input(text: String) {
            allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().first().setText(text)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn0).performClick()
            idle()
        }
        // Adds 组一 and then 组二 in order.
        for (name in listOf("组一", "组二")) { root.findViewById<View>(R.id.btnAdd).performClick(); idle(); input(name) }

        // Tapping row 1 renames 组二 to 组三. Row 0's first delete button then reveals the second,
        // which removes 组一.
        row(1).performClick(); idle(); input("组三")
        row(0).findViewById<View>(R.id.btnDel1).performClick(); idle()
        row(0).findViewById<View>(R.id.btnDel2).also { assertTrue(it.isShown) }.performClick(); idle()
        assertEquals(listOf("组三"), groups.list.map { it.name })

        // 组三 back below a third group, by a long press and a drag upward from the lower row
        root.findViewById<View>(R.id.btnAdd).performClick(); idle(); input("组四")
        // The touch point is the centre of row 1, which holds 组四 after the add.
        val h = row(1).height.toFloat()
        val x = row(1).width / 2f
        val y = row(1).top + h / 2
        fun touch(action: Int, dy: Float) =
            groups.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y + dy, 0))
        touch(MotionEvent.ACTION_DOWN, 0f); idle()
        // no idle while the finger is past the list's top: the drag would scroll frame after frame until it lifts
        touch(MotionEvent.ACTION_MOVE, -h / 4); touch(MotionEvent.ACTION_MOVE, -h * 1.5f); touch(MotionEvent.ACTION_UP, -h * 1.5f)
        idle()
        // Lifting 1.5 row heights above row 1's centre drops 组四 above 组三, and the stored positions
        // follow.
        assertEquals(listOf("组四", "组三"), LitePal.order("position asc").find(ExtendGroupSql::class.java).map { it.name })
    }
}
