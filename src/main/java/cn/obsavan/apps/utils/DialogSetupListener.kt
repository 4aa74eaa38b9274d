/*
 * Wires a dialog's two buttons once the dialog exists: called with the Dialog as first argument,
 * it makes cancel dismiss it and confirm run ConfirmClickListener with the captured views,
 * activity, IntRef and result callback.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.browser.DismissClickListener
import functions.SixArgCallback
import kotlin.jvm.internal.Ref.IntRef

class DialogSetupListener(
    val cancelButton: TextView,
    val confirmButton: TextView,
    val activity: AppCompatActivity,
    val anchor: View,
    val onResult: SixArgCallback<Any?, Any?, Any?, Any?, Any?, Any?, Any?>,
    val selected: IntRef,
    val titleView: TextView,
    val toggle: CompoundButton
) : (Any?, Any?) -> Any? {
    override fun invoke(
        first: Any?,
        second: Any?
    ): Any? {
        val progressDialog = first as Dialog
        // The second argument is unused; each call replaces the buttons' earlier listeners.
        cancelButton.setOnClickListener(DismissClickListener(progressDialog, 0))
        confirmButton.setOnClickListener(ConfirmClickListener(activity, progressDialog, anchor, onResult, selected, titleView, toggle))
        return kotlin.Unit
    }
}
