/*
 * Long-press handler that starts one repeating Countdown driving CountUpStepCallback, which counts
 * the shared counter up toward step, and stores it in task so it can later be stopped and cleared.
 */
package app.ui.setup

import android.view.View
import android.widget.TextView
import cn.wellalix.page.web.ActionHandler
import cn.obsavan.toolutils.utils.Countdown
import kotlin.jvm.internal.Ref

class RepeatIncrementListener(
    val task: Ref.ObjectRef<Countdown?>,
    val counter: Ref.IntRef,
    val step: Int,
    val label: TextView,
    val callback: ActionHandler
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        // Only a null reference starts a new Countdown, so repeated long presses never stack a
        // second one.
        if (task.element == null) {
            task.element = Countdown(CountUpStepCallback(counter, step, label, callback))
            try {
                // A failure to start is printed and swallowed.
                task.element!!.start(0, 100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }
}
