/*
 * Binds the two buttons of an input dialog whose view holds the text fields td0 to td3. Each
 * button first calls toggleKeyboard and closes the dialog. Only btn0 then reads the four fields
 * and passes them to the listener as strings.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import cn.obsavan.mbrowser.R
import androidx.appcompat.app.AppCompatActivity
import app.files.CommonUtils

class PutDialogSetup(
    private val v: View,
    private val appContext: AppCompatActivity,
    private val listener: (String, String, String, String) -> Unit
): (Dialog, Activity) -> Unit {
    override fun invoke(dialog: Dialog, ctx: Activity) {
        val btn1 = v.findViewById<TextView>(R.id.btn1)
        btn1.setOnClickListener {
            CommonUtils.toggleKeyboard(appContext, it, true)
            dialog.dismiss()
        }
        val btn0 = v.findViewById<TextView>(R.id.btn0)
        btn0.setOnClickListener {
            CommonUtils.toggleKeyboard(appContext, it, true)
            dialog.dismiss()
            // The fields are read after dismiss, from the view that still holds them; an empty
            // field gives an empty string.
            val td0 = v.findViewById<TextView>(R.id.td0).text
            val td1 = v.findViewById<TextView>(R.id.td1).text
            val td2 = v.findViewById<TextView>(R.id.td2).text
            val td3 = v.findViewById<TextView>(R.id.td3).text
            listener.invoke(td0.toString(), td1.toString(), td2.toString(), td3.toString())
        }
    }

}
