/*
 * Long-press handler that starts one repeating Countdown driving CountDownZeroCallback, which
 * counts the shared counter down toward 0; the Countdown is kept in the shared task reference,
 * where a touch listener can stop it.
 */
package app.ui.setup

import android.view.View
import android.widget.TextView
import cn.wellalix.page.web.ActionHandler
import cn.obsavan.toolutils.utils.Countdown
import kotlin.jvm.internal.Ref

class RepeatDecrementListener(
    val task: Ref.ObjectRef<Countdown?>,
    val counter: Ref.IntRef,
    val label: TextView,
    val callback: ActionHandler
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        // A non-null reference means one is already running, so a second long press starts
        // nothing.
        if (task.element == null) {
            task.element = Countdown(CountDownZeroCallback(label, callback, counter))
            try {
                task.element!!.start(0, 100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Returning false leaves the long press unconsumed.
        return false
    }
}
