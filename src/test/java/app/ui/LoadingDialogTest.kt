/*
 * Opens the loading dialog with CallbackDispatcher 7 on one started MainActivity and closes it
 * with each closer in turn. Because the activity is reused, the second round also checks that the
 * dialog opens again after the first was closed.
 */
package app.ui

import actions.ActivityAction
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import cn.obsavan.ativitity.idleBackground

/** The loading dialog that CallbackDispatcher 7 opens is gone after either closer (ActionInvoker 19, ActivityAction 19). */
@RunWith(RobolectricTestRunner::class)
class LoadingDialogTest {
    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun theDialogIsGoneAfterTheBracket() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (close in listOf(ActionInvoker(19), ActivityAction(19))) {
            CallbackDispatcher(arrayOf<String>(), 7).invoke(activity)
            // Read right after invoke, so it is the dialog this round opened.
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            close.invoke(activity)
            assertFalse(dialog.isShowing)
        }
    }
}
