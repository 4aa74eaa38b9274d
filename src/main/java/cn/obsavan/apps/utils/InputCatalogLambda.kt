/*
 * Builds and shows a three-field input dialog with a folder picker and an optional add-to-home
 * checkbox each time it is invoked with an activity. Tapping the folder field calls
 * catalogButtonClickListener, and its reply updates a shared id holder and the folder text.
 * Confirm hides the keyboard, dismisses the dialog and passes the three texts, the current folder
 * id and name, and the checkbox state to listener. Cancel only hides the keyboard and dismisses.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.functions.Function6
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import app.files.CommonUtils

internal class InputCatalogLambda(
    private val title: String?,
    private val hint0: String?,
    private val text0: String?,
    private val hint1: String?,
    private val text1: String?,
    private val hint2: String?,
    private val text2: String?,
    private val catalogId: Int,
    private val catalogName: String,
    private val bt0: String?,
    private val bt1: String?,
    private val add2Home: Int,  // 0：无选项 1：选中 其他：不选中
    private val catalogButtonClickListener: (View, Int, String, (Int, String) -> Unit) -> Unit, // 回调
    private val listener: (String, String, String, Int, String, Boolean) -> Unit
) : Lambda<Unit>(1), (AppCompatActivity) -> Unit {

    override operator fun invoke(ctx: AppCompatActivity) {
        val v = View.inflate(ctx, R.layout.diautils_input2catalog, null)
        v.findViewById<TextView>(R.id.title).text = title

        // 使用封装的方法配置 FloatLabelEdit
        DiaUtils.configureFloatLabelEdit(v.findViewById<FloatLabeledEditText>(R.id.ft0), hint0, text0, android.text.InputType.TYPE_CLASS_TEXT)
        DiaUtils.configureFloatLabelEdit(v.findViewById<FloatLabeledEditText>(R.id.ft1), hint1, text1, android.text.InputType.TYPE_CLASS_TEXT)
        DiaUtils.configureFloatLabelEdit(v.findViewById<FloatLabeledEditText>(R.id.ft2), hint2, text2, android.text.InputType.TYPE_CLASS_TEXT)

        // 初始化文件夹选择
        val textCatalog = v.findViewById<EditText>(R.id.textCatalog)
        // Mutable holder shared by the picker callback and the confirm handler, so confirm reports
        // the id of the last accepted pick, or catalogId if nothing was picked.
        val cidRef = Ref.IntRef().apply { element = catalogId }
        val buttonCatalog = v.findViewById<FloatLabeledEditText>(R.id.buttonCatalog).apply {
            setHint(App.getString2(R.string.文件夹) + "：")
        }
        textCatalog.setText(catalogName)

        textCatalog.setOnClickListener {
            // The picker gets the label view, the current id and the current name, and answers
            // through the trailing lambda; a name that is empty or only whitespace is ignored,
            // leaving both the id and the text as they were.
            catalogButtonClickListener(buttonCatalog, cidRef.element, textCatalog.text.toString()) { cid, name ->
                // 名称不全为空白时才更新
                if (name.replace(Regex("\\s"), "").replace(Regex(" "), "").isNotEmpty()) {
                    textCatalog.setText(name)
                    cidRef.element = cid
                }
            }
        }

        // 设置按钮文字
        val btn0 = v.findViewById<TextView>(R.id.btn0).apply {
            // A null label falls back to the default confirm string; btn1 does the same with the
            // cancel string.
            text = bt0 ?: ctx.getString(R.string.确定)
        }
        val btn1 = v.findViewById<TextView>(R.id.btn1).apply {
            text = bt1 ?: ctx.getString(R.string.取消)
        }

        // 初始化复选框
        val checkAdd2Home = v.findViewById<AppCompatCheckBox>(R.id.checkAdd2Home).apply {
            // An add2Home of 0 hides the box, 1 shows it checked, and any other value, such as 2,
            // shows it unchecked.
            if (add2Home == 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                isChecked = add2Home == 1
            }
        }

        // 显示弹窗
        DiaUtils.showViewDialog(v) { dialog, _ ->
            btn1.setOnClickListener { view ->
                CommonUtils.toggleKeyboard(ctx, view, true)
                dialog.dismiss()
            }
            btn0.setOnClickListener { view ->
                CommonUtils.toggleKeyboard(ctx, view, true)
                // The dialog is dismissed before the fields are read; the values are still taken
                // from v, which this closure holds.
                dialog.dismiss()
                val td0 = v.findViewById<TextView>(R.id.td0).text.toString()
                val td1 = v.findViewById<TextView>(R.id.td1).text.toString()
                val td2 = v.findViewById<TextView>(R.id.td2).text.toString()
                val addHome = checkAdd2Home.isChecked
                listener(td0, td1, td2, cidRef.element, textCatalog.text.toString(), addHome)
            }
        }
    }
}
