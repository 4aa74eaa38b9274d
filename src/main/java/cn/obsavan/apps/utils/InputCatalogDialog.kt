/*
 * Builds a three-field input dialog with a folder chooser, two buttons and an optional add-to-home
 * checkbox when invoked with an activity. Field labels and values, button texts and the checkbox
 * state are set from the constructor properties. The view, confirm callback, folder holder, folder
 * label and checkbox then go to DialogSetupListener, which is passed on through App.withActivity.
 */
package cn.obsavan.apps.utils

import app.ui.MultiActionLambda
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import functions.FourArgCallback
import functions.SixArgCallback
import functions.ValueCallback2
import kotlin.jvm.internal.Ref
import app.browser.DialogClickHandler

class InputCatalogDialog(
    val title: String,
    val label0: String,
    val value0: String,
    val label1: String?,
    val value1: String?,
    val label2: String?,
    val value2: String?,
    val initialIndex: Int,
    val catalogText: String,
    val positiveText: String,
    val negativeText: String,
    val addToHomeMode: Int, // 0 hides the checkbox, 1 shows it checked, any other value shows it unchecked
    val catalogCallback: FourArgCallback<Any?, Any?, Any?, Any?, Any?>,
    val confirmCallback: SixArgCallback<Any?, Any?, Any?, Any?, Any?, Any?, Any?>
) : ValueCallback2<Any, Unit> {
  override fun invoke(t: Any) {
    val activity = t as AppCompatActivity
    val dialogView = View.inflate(activity, R.layout.diautils_input2catalog, null)

    dialogView.findViewById<TextView>(R.id.title).text = title

    DialogUtils2.bindFloatLabeledEdit(dialogView.findViewById(R.id.ft0), label0, value0, 1, 1)

    // The second and third labels and values may be null and are passed on unchanged.
    DialogUtils2.bindFloatLabeledEdit(dialogView.findViewById(R.id.ft1), label1, value1, 1, 1)
    DialogUtils2.bindFloatLabeledEdit(dialogView.findViewById(R.id.ft2), label2, value2, 1, 1)

    // One holder is shared by the folder label's click handler and the setup listener, so both see
    // the same folder index.
    val catalogIndex = Ref.IntRef()
    catalogIndex.element = initialIndex

    val buttonCatalog = dialogView.findViewById<FloatLabeledEditText>(R.id.buttonCatalog)
    buttonCatalog.setHint("${App.getString2(R.string.文件夹)}：")

    val textCatalog = dialogView.findViewById<TextView>(R.id.textCatalog)
    textCatalog.text = catalogText
    textCatalog.setOnClickListener(DialogClickHandler(catalogCallback, buttonCatalog, catalogIndex, textCatalog, 1))
    val btn0 = dialogView.findViewById<TextView>(R.id.btn0)
    val btn1 = dialogView.findViewById<TextView>(R.id.btn1)
    btn0.text = positiveText
    btn1.text = negativeText

    val checkBox = dialogView.findViewById<CompoundButton>(R.id.checkAdd2Home)
    if (addToHomeMode == 0) {
      checkBox.visibility = View.GONE
    } else {
      checkBox.visibility = View.VISIBLE
      checkBox.isChecked = addToHomeMode == 1
    }
    // btn1, which shows negativeText, is passed before btn0, which shows positiveText.
    val setupListener =
        DialogSetupListener(
            btn1, btn0, activity, dialogView, confirmCallback, catalogIndex, textCatalog,
            checkBox)
    App.withActivity(MultiActionLambda(dialogView, setupListener, 14))
  }
}
