/*
 * Wires the buttons of an already built input view once its dialog exists. Its shape matches the
 * (Dialog, Activity) block that showViewDialog takes. Both buttons call CommonUtils.toggleKeyboard
 * with true and dismiss the dialog. Only the confirm path reads the fields and calls listener.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.mbrowser.R
import app.files.CommonUtils

// Binds the cancel (btn1) and confirm (btn0) buttons of the input dialog
internal class InputDialogSetup(
    private val view: View,
    private val appContext: AppCompatActivity,
    private val listener: (String, String, String, String, Boolean) -> Unit
) : (Dialog, Activity) -> Unit {

    override operator fun invoke(dialog: Dialog, activity: Activity) {
        val btn1 = view.findViewById<TextView>(R.id.btn1)
        btn1.setOnClickListener {
            CommonUtils.toggleKeyboard(appContext, it, true)
            dialog.dismiss()
        }
        val btn0 = view.findViewById<TextView>(R.id.btn0)
        btn0.setOnClickListener { onButtonClick(appContext, dialog, listener, view, it) }
    }

    companion object {
        /**
         * The dialog is dismissed before the fields are read, which works because view is held
         * directly. view must contain td0 to td3 and check, or these lookups fail.
         */
        private fun onButtonClick(appContext: AppCompatActivity, dialog: Dialog, listener: (String, String, String, String, Boolean) -> Unit, view: View, it: View) {
            CommonUtils.toggleKeyboard(appContext, it, true)
            dialog.dismiss()
            listener.invoke(
                view.findViewById<TextView>(R.id.td0).text.toString(),
                view.findViewById<TextView>(R.id.td1).text.toString(),
                view.findViewById<TextView>(R.id.td2).text.toString(),
                view.findViewById<TextView>(R.id.td3).text.toString(),
                view.findViewById<CheckBox>(R.id.check).isChecked
            )
        }
    }
}
