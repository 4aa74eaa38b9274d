/*
 * Tick listener that lowers a shared counter once per Countdown tick, never below 0, and posts a
 * RunnableDispatcher of kind 5 with label, counter and callback to the main thread.
 */
package app.ui.setup

import android.widget.TextView
import cn.wellalix.page.web.ActionHandler
import cn.obsavan.toolutils.utils.Countdown
import com.blankj.utilcode.util.ThreadUtils
import kotlin.jvm.internal.Ref
import app.text.RunnableDispatcher

class CountDownZeroCallback(
    val label: TextView,
    val callback: ActionHandler,
    val counter: Ref.IntRef
) : Countdown.TickListener {
    override fun count(tick: Int) {
        counter.element--
        if (counter.element < 0) {
            // At 0 a tick gives -1, which is reset to 0 with nothing posted, so later ticks change
            // nothing.
            counter.element = 0
            return
        }
        ThreadUtils.runOnUiThread(
            RunnableDispatcher(
                label,
                5,
                counter,
                callback
            )
        )
    }

    override fun finish() {}
}
