package editor

import android.os.Looper
import android.view.View
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.junit.After
import cn.obsavan.ativitity.idleBackground

/** The code editor's 退出 hides it. */
@RunWith(RobolectricTestRunner::class)
class CoderViewTest {
    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun exitHidesTheCoder() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val coder = CoderView(activity).also { activity.setContentView(it) }
        coder.visibility = View.VISIBLE
        coder.findViewById<View>(R.id.btnExit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, coder.visibility)
    }
}
