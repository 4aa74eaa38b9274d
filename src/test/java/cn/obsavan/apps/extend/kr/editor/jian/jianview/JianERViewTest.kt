package cn.obsavan.apps.extend.kr.editor.jian.jianview

import android.app.Activity
import android.view.View.MeasureSpec
import androidx.core.view.children
import app.editor.condition.CallbackAction
import app.editor.condition.NodeSwipeView
import app.ui.SwitchConsumer
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JRNodeLine
import com.blankj.utilcode.util.KeyboardUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView as StudioJianERView

/** While the soft keyboard shows, the editors and their rows keep their last size instead of measuring again; the studio editor's rows move as their strip reads. */
@RunWith(RobolectricTestRunner::class)
class JianERViewTest {

    private fun keyboardShownActivity(): Activity {
        CrashHandler.crashHandling.set(true) // Robolectric drives the main looper
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the window's visible frame ends far above the decor's bottom, as when the keyboard covers it
        activity.window.decorView.run { layout(0, 0, width, height + 2000) }
        assertTrue(KeyboardUtils.isSoftInputVisible(activity))
        return activity
    }

    private val width = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY)

    @Test
    fun measuringWithTheKeyboardShownKeepsTheLastHeight() {
        val activity = keyboardShownActivity()
        val v = JianERView(activity, null)
        v.curDataViewHeight = 120
        v.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(120, v.measuredHeight)

        val studio = StudioJianERView(activity, null)
        studio.curDataViewHeight = 120
        studio.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(120, studio.measuredHeight)
    }

    /** A measured row keeps its stored size, not the size its parent offers. */
    @Test
    fun aRowMeasuredWithTheKeyboardShownKeepsItsSize() {
        val row = JRNodeLine(keyboardShownActivity())
        row.drawData.width = 300 // as a measure without the keyboard stores them
        row.drawData.height = 80
        row.measure(width, MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST))
        assertEquals(300, row.measuredWidth)
        assertEquals(80, row.measuredHeight)
    }

    /** The studio editor's strip moves a row as its label reads (a plain row's and a condition row's), never before "+". */
    @Test
    fun studioRowsMoveAsTheStripReads() {
        CrashHandler.crashHandling.set(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val editor = StudioJianERView(activity, null)
        editor.addPlusButton()
        val rows = List(3) { NodeSwipeView(activity).also { row -> row.itemClickListener = StudioJianERView.TagActionListener(editor, row); editor.addView(row) } }

        SwitchConsumer(rows[0], 24).invoke(1) // 下移
        CallbackAction(rows[0], 0).invoke(1)
        assertEquals(listOf(rows[1], rows[2], rows[0]), editor.children.drop(1).toList())
        SwitchConsumer(rows[1], 24).invoke(0) // 上移 on the first row
        CallbackAction(rows[1], 0).invoke(0)
        assertEquals(listOf(rows[1], rows[2], rows[0]), editor.children.drop(1).toList())
    }
}
