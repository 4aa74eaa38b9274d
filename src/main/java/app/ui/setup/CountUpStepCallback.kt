/*
 * Tick listener that raises a shared counter once per Countdown tick up to step, then, on the main
 * thread, has DispatchRunnable kind 0 write the value to label and pass it with label to callback.
 */
package app.ui.setup

import android.widget.TextView
import cn.wellalix.page.web.ActionHandler
import cn.obsavan.toolutils.utils.Countdown
import com.blankj.utilcode.util.ThreadUtils
import kotlin.jvm.internal.Ref

class CountUpStepCallback(
    val counter: Ref.IntRef,
    val step: Int,
    val label: TextView,
    val callback: ActionHandler
) : Countdown.TickListener {
    override fun count(tick: Int) {
        counter.element++
        if (counter.element > step) {
            // With step 20, a tick from 20 yields 21, which is reset to 20 with no UI update.
            counter.element = step
            return
        }
        ThreadUtils.runOnUiThread(
            DispatchRunnable(
                label,
                0,
                counter,
                callback
            )
        )
    }

    override fun finish() {}
}
