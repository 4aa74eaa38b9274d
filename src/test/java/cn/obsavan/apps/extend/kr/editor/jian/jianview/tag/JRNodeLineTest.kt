package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.app.Activity
import android.view.View.MeasureSpec
import cn.obsavan.apps.CrashHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JRNodeLineTest {

    /** While the soft keyboard shows, a measured row keeps its stored size, not the size its parent offers. */
    @Test
    fun aRowMeasuredWithTheKeyboardShownKeepsItsSize() {
        CrashHandler.crashHandling.set(true) // Robolectric drives the main looper
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the window's visible frame ends far above the decor's bottom, as when the keyboard covers it
        activity.window.decorView.run { layout(0, 0, width, height + 2000) }
        val row = JRNodeLine(activity)
        row.drawData.width = 300 // as a measure without the keyboard stores them
        row.drawData.height = 80
        row.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST))
        assertEquals(300, row.measuredWidth)
        assertEquals(80, row.measuredHeight)
    }
}
