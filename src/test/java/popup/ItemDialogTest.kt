/*
 * Shows an ItemDialog over a plain Activity and checks the window attributes and the confirm
 * callback.
 */
package popup

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ItemDialogTest {
    /** DiaUtils.showEditDialog hands the typed text on from onConfirm, which runs when the popup closes. */
    @Test
    fun popupSitsAtTheGivenPlaceAndConfirmsWhenClosed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = ItemDialog(activity)
        // The floats 10f and 20f show up as the integer window x and y, and 200 becomes the width;
        // the argument 100 is not checked.
        val popup = dialog.show(TextView(activity), 200, 100, 10f, 20f)
        var confirmed = 0
        // onConfirm is set after show() and still runs once, because it fires when the popup
        // closes.
        popup.onConfirm = { confirmed++ }

        assertTrue(popup.dialog.isShowing)
        val lp = popup.dialog.window!!.attributes
        assertEquals(10, lp.x)
        assertEquals(20, lp.y)
        assertEquals(200, lp.width)

        // The dismiss goes through ItemDialog, not the popup, and idling the looper runs whatever
        // it posted before the checks.
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(popup.dialog.isShowing)
        assertEquals(1, confirmed)
    }
}
