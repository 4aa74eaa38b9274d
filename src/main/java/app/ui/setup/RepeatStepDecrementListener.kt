/*
 * Long-press handler that starts a repeating Countdown driving CountDownFloorCallback, counting
 * the shared counter down toward -2, only when task holds none; the Countdown stays in task for a
 * touch listener to stop.
 */
package app.ui.setup

import android.view.View
import android.widget.TextView
import cn.wellalix.page.web.WebDialogCallback
import cn.obsavan.toolutils.utils.Countdown
import kotlin.jvm.internal.Ref

class RepeatStepDecrementListener(
    val task: Ref.ObjectRef<Countdown?>,
    val counter: Ref.IntRef,
    val callback: WebDialogCallback?,
    val label: TextView
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        if (task.element == null) {
            task.element = Countdown(CountDownFloorCallback(counter, callback, label))
            try {
                task.element!!.start(0, 100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Returning false keeps the press unconsumed for the view's other handling.
        return false
    }
}
