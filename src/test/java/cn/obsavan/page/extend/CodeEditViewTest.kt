/*
 * Opens MainActivity with an m:e2 VIEW intent that carries HTML in c, and presses the
 * NetRuleView's text button. It then finds the CodeEditView in the latest dialog and checks that
 * its enter button reads 帮助 and opens an alert holding the viewer help text.
 */
package cn.obsavan.page.extend

import cn.obsavan.ativitity.idle
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import cn.obsavan.ativitity.idleBackground

/** E2调试's 文本 shows the text in the source viewer; in its tree view 帮助 shows the viewer's help. */
@RunWith(RobolectricTestRunner::class)
class CodeEditViewTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * Depth-first search that returns the first view that is an instance of c, checking v itself
     * before its children; it returns null if v is null or nothing matches.
     */
    private fun <T> find(v: View?, c: Class<T>): T? =
        if (c.isInstance(v)) c.cast(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c) } }

    @Test
    fun helpShowsTheViewerHelp() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("m:e2?c=<p>hi</p>"))).setup().get().also { idle() }
        find(activity.window.decorView, NetRuleView::class.java)!!.btnText.performClick(); idle()
        // The viewer lives in a dialog window, not in the activity's window, so the search starts
        // from the latest dialog's decor view.
        val viewer = find(ShadowDialog.getLatestDialog().window!!.decorView, CodeEditView::class.java)!!
        assertEquals(activity.getString(R.string.帮助), viewer.btnEnter.text.toString())
        viewer.btnEnter.performClick(); idle()
        assertEquals(activity.getString(R.string.提示_源码查看器帮助), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }
}
