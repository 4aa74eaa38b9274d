/*
 * Builds a SiteSettingsPage in a bare AppCompatActivity holding only an empty FrameLayout. It
 * calls the list's click listener for row 0 and checks that the UA choice dialog is showing.
 */
package cn.obsavan.page.extend

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import cn.obsavan.apps.CrashHandler
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SiteSettingsPageTest {
    /** Tapping the UA row of a site's settings opens the card with the three UA choices. */
    @Test
    fun uaRowOpensTheChoiceCard() {
        CrashHandler.crashHandling.set(true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity))
        // App.instance.activity is set to this activity before the page is built.
        App.instance.activity = activity
        val page = SiteSettingsPage(activity)
        val adapter = page.lv.nAdapter!!

        // Row 0 is the UA row; the listener is called directly, without a layout or a tap.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, page.lv, 0)

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
