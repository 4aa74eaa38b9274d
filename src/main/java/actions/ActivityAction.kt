package actions

import androidx.appcompat.app.AppCompatActivity
import app.action2.DialogHolder

/**
 * Runs with the current activity. Kind 19 closes the loading dialog that
 * app.ui.CallbackDispatcher kind 7 opened; the holder is cleared even when it was already hidden.
 */
class ActivityAction(val kind: Int) : (AppCompatActivity) -> Unit {
    override fun invoke(activity: AppCompatActivity) {
        val dialog = DialogHolder.dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        DialogHolder.dialog = null
    }
}
