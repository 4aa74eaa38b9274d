package androidx.compose.foundation.gestures

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import app.dialog.PopupManager
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DismissClickListener
import cn.obsavan.mbrowser.R
import cn.obsavan.page.nv.ScaleSeekListener

/**
 * Callback bound to four captured values; [selector] picks what it does with the value it
 * receives.
 */
class s_2(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val selector: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (selector) {
            // Message dialog on the given activity: first is the message, second and third the
            // button labels (no second button when third is null), fourth gets the choice.
            5 -> ConfirmOrEditAction(null, first, second, third, fourth, 0).invoke(p1!!)
            // Speed slider popup, p1 the shown dialog: first is the seek bar, second the popup's
            // view, third the value label (0.5 steps from 0.5) and fourth gets the label's text
            // when btn0 is tapped; btn1 only closes.
            3 -> {
                val dialog = p1 as PopupManager.DismissableDialog
                val label = third as TextView
                (first as SeekBar).setOnSeekBarChangeListener(ScaleSeekListener(label))
                (second as View).findViewById<View>(R.id.btn0).setOnClickListener {
                    dialog.dismiss()
                    @Suppress("UNCHECKED_CAST")
                    (fourth as (Any?) -> Any?).invoke(label.text.toString())
                }
                second.findViewById<View>(R.id.btn1).setOnClickListener(DismissClickListener(dialog, 1))
            }
        }
        return Unit
    }
}
