package cn.obsavan.extend.studio.coder.editor.jianr.view

import android.app.Activity
import android.view.View.MeasureSpec
import cn.obsavan.apps.CrashHandler
import com.blankj.utilcode.util.KeyboardUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** While the soft keyboard shows, a measured editor keeps its last height instead of measuring again. */
@RunWith(RobolectricTestRunner::class)
class JianERViewTest {

    @Test
    fun measuringWithTheKeyboardShownKeepsTheLastHeight() {
        CrashHandler.crashHandling.set(true) // Robolectric drives the main looper
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the window's visible frame ends far above the decor's bottom, as when the keyboard covers it
        activity.window.decorView.run { layout(0, 0, width, height + 2000) }
        assertTrue(KeyboardUtils.isSoftInputVisible(activity))
        val v = JianERView(activity, null)
        v.curDataViewHeight = 120
        v.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(120, v.measuredHeight)
    }
}
