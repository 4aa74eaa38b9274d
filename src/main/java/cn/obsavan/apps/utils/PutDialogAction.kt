/*
 * Inflates the diautils_put layout into a dialog with a title, an optional tips line, four
 * floating-label text fields and two buttons, then hands it to DiaUtils.showViewDialog.
 * PutDialogSetup gets the view, the activity and listener, which takes four strings, one per
 * field. All fields and labels are filled in before the dialog is shown.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView

import cn.obsavan.mbrowser.R

import androidx.appcompat.app.AppCompatActivity

class PutDialogAction(private val title: String, private val tips: String?,
                      private val hint0: String, private val text0: String, private val inputType: Int,
                      private val hint1: String, private val text1: String,
                      private val hint2: String, private val text2: String,
                      private val hint3: String, private val text3: String,
                      private val bt0: String?, private val bt1: String?,
                      private val listener: (String, String, String, String) -> Unit)
    : (AppCompatActivity) -> Unit {
    override fun invoke(it: AppCompatActivity) {
        val v = View.inflate(it, R.layout.diautils_put, null)

        v.findViewById<TextView>(R.id.title).text=title

        val tipsv = v.findViewById<TextView>(R.id.tips)
        // A null tips hides its TextView with GONE so it takes no space. Otherwise the text is set
        // and the view is made visible.
        if(tips == null)
            tipsv.visibility = View.GONE
        else {
            tipsv.text = tips
            tipsv.visibility = View.VISIBLE
        }

        // All four fields share the one inputType, and each gets its own hint and starting text.
        DiaUtils.configureFloatLabelEdit(v.findViewById(R.id.ft0), hint0, text0, inputType)
        DiaUtils.configureFloatLabelEdit(v.findViewById(R.id.ft1), hint1, text1, inputType)
        DiaUtils.configureFloatLabelEdit(v.findViewById(R.id.ft2), hint2, text2, inputType)
        DiaUtils.configureFloatLabelEdit(v.findViewById(R.id.ft3), hint3, text3, inputType)

        val btn0 = v.findViewById<TextView>(R.id.btn0)
        // Null labels fall back to the 确定 and 取消 string resources.
        btn0.text = bt0 ?: it.getString(R.string.确定)
        val btn1 = v.findViewById<TextView>(R.id.btn1)
        btn1.text = bt1 ?: it.getString(R.string.取消)

        DiaUtils.showViewDialog(v, PutDialogSetup(v, it, listener))
    }
}
