/*
 * Builds MainActivity under Robolectric and puts a CoderView in as its content view. The first
 * test clicks btnExit and expects the view to be GONE. The second turns on a setup flag before the
 * views exist, loads a node with a script host whose methods do nothing, types a line and presses
 * e3tool_click. It then expects the block view's scroll container to show and the block view's
 * collected data to hold text from the typed line.
 */
package editor

import android.os.Looper
import android.view.View
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import app.action3.CardActionCallback
import app.editor.KrListener
import app.host.ScriptHost
import app.settings.SetupPrefs
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.LeiNode
import functions.ValueCallback2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        // quietStart() runs before the activity is built, as in the second test.
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val coder = CoderView(activity).also { activity.setContentView(it) }
        coder.visibility = View.VISIBLE
        coder.findViewById<View>(R.id.btnExit).performClick()
        // Idling the main looper runs the work the click posted, so the assertion sees the
        // visibility after those tasks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, coder.visibility)
    }

    @Test
    fun blockModeShowsTheEditedText() {
        quietStart()
        // The flag is stored before the activity and the CoderView are created.
        SetupPrefs.putSetupBoolean("ECodeEditViewE3InputMode2Write", true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val coder = CoderView(activity).also { activity.setContentView(it) }
        // The host ignores pointer and text callbacks and returns no core view.
        val host = object : ScriptHost {
            override fun onPointer(x: Float, y: Float, callback: CardActionCallback) {}
            override fun sendTextTo(x: Float, y: Float, e: String, onLoad: ValueCallback2<in String, Unit>) {}
            override fun getCoreView(): KrListener? = null
        }
        // The trailing lambda is an empty callback, so nothing is checked about what load reports.
        coder.load(NodeBuilder(ENode.c_jian, ""), LeiNode(), host) {}
        coder.visibility = View.VISIBLE
        coder.codeEdit.setText("线性面板.宽度(-1)")
        coder.findViewById<View>(R.id.e3tool_click).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, coder.jianViewScroll.visibility)
        assertTrue(coder.jianView.collectData().toString().contains("宽度"))
    }
}
