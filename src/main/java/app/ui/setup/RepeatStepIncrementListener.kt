/*
 * Long-press handler that starts a repeating Countdown driving CountUpCeilingCallback, counting
 * the shared counter up toward 2160, only when task holds none; the Countdown stays in task until
 * a touch listener stops and clears it.
 */
package app.ui.setup

import android.view.View
import android.widget.TextView
import cn.wellalix.page.web.WebDialogCallback
import cn.obsavan.toolutils.utils.Countdown
import kotlin.jvm.internal.Ref

class RepeatStepIncrementListener(
    val task: Ref.ObjectRef<Countdown?>,
    val counter: Ref.IntRef,
    val callback: WebDialogCallback?,
    val label: TextView
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        if (task.element == null) {
            task.element = Countdown(CountUpCeilingCallback(counter, callback, label))
            try {
                task.element!!.start(0, 100)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }
}
