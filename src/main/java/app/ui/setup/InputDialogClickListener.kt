/*
 * Click handler that opens a number entry dialog for a bounded value: it builds a
 * SeekValueValidator from the range, label, unit, callback, seek bar and index and passes it with
 * the current counter as the prefilled text.
 */
package app.ui.setup

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import cn.obsavan.toolutils.utils.DialogUtils
import functions.ValueCallback2
import kotlin.jvm.internal.Ref

class InputDialogClickListener(
    val minValue: Int,
    val maxValue: Int,
    val counter: Ref.IntRef,
    val label: TextView,
    val unit: String?,
    val callback: ValueCallback2<in Int?, Unit>?,
    val seekBar: SeekBar,
    val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The validator takes maxValue first and minValue second.
        val validator = SeekValueValidator(
            maxValue,
            minValue,
            label,
            unit,
            callback,
            seekBar,
            index
        )
        // With minValue 1 and maxValue 100, the hint reads "1 - 100".
        DialogUtils.showNumberEditDialog(
            "输入",
            minValue.toString() + " - " + maxValue,
            counter.element.toString(),
            validator
        )
    }
}
