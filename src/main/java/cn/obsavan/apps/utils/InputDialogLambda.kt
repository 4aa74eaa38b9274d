/*
 * Builds a four-field input dialog from an activity, fills labels, button texts and an optional
 * checkbox, then hands the view to showViewDialog with InputDialogSetup, which receives the view,
 * the activity and the listener for wiring results.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.functions.Function5
import kotlin.jvm.internal.Lambda

/**
 * Builds the four-field input dialog when invoked with a AppCompatActivity context. The listener takes four
 * strings and a boolean.
 */
internal class InputDialogLambda(
    private val title: String?,
    private val hint0: String?,
    private val text0: String?,
    private val inputType: Int,
    private val hint1: String?,
    private val text1: String?,
    private val hint2: String?,
    private val text2: String?,
    private val hint3: String?,
    private val text3: String?,
    private val bt0: String?,
    private val bt1: String?,
    private val checkName: String?,
    private val listener: (String, String, String, String, Boolean) -> Unit
) : Lambda<Unit>(1), (AppCompatActivity) -> Unit {

    override operator fun invoke(ctx: AppCompatActivity) {
        // Views are looked up in this freshly inflated layout, so each invocation builds a
        // separate dialog.
        val v = View.inflate(ctx, R.layout.diautils_input, null)
        v.findViewById<TextView>(R.id.title).text = title

        // 使用封装的方法配置 FloatLabelEdit
        DiaUtils.configureFloatLabelEdit(v.findViewById<FloatLabeledEditText>(R.id.ft0), hint0, text0, inputType)
        // One inputType applies to all four fields, so a numeric type makes every field numeric.
        DiaUtils.configureFloatLabelEdit(v.findViewById<FloatLabeledEditText>(R.id.ft1), hint1, text1, inputType)
        DiaUtils.configureFloatLabelEdit(v.findViewById<FloatLabeledEditText>(R.id.ft2), hint2, text2, inputType)
        DiaUtils.configureFloatLabelEdit(v.findViewById<FloatLabeledEditText>(R.id.ft3), hint3, text3, inputType)

// 设置按钮文字
        v.findViewById<TextView>(R.id.btn0).apply {
            // Null button labels fall back to the default confirm and cancel strings.
            text = bt0 ?: ctx.getString(R.string.确定)
        }
        v.findViewById<TextView>(R.id.btn1).apply {
            text = bt1 ?: ctx.getString(R.string.取消)
        }

// 初始化复选框
        v.findViewById<CheckBox>(R.id.check).apply {
            // A null checkName hides the checkbox; any other value, even an empty one, shows it
            // with that text.
            if (checkName == null) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = checkName
            }
        }

        // 显示弹窗
        DiaUtils.showViewDialog(v, InputDialogSetup(v, ctx, listener))
    }
}
