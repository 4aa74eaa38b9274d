/*
 * Shows a view as the content of an AlertDialog, then hands the dialog and activity to the
 * listener so callers can bind controls.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

class NewViewAction(
    private val v: View,
    private val listener: (Dialog, Activity) -> Unit
): (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        val view = v
        val callback = listener
        val dialog = AlertDialog.Builder(it).create()
        // setContentView runs after show(). Clearing FLAG_ALT_FOCUSABLE_IM lets text fields in the
        // dialog raise the soft keyboard.
        dialog.show()
        dialog.setContentView(view)
        it.windowManager.defaultDisplay
        dialog.setOnDismissListener(cn.obsavan.toolutils.utils.DialogDismissListener(dialog))
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        callback.invoke(dialog, it)
    }
}
