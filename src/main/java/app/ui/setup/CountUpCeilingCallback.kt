/*
 * Tick listener that raises a shared counter once per Countdown tick, up to 2160, and posts a
 * DispatchRunnable2 of kind 4 with callback, counter and label to the main thread.
 */
package app.ui.setup

import android.widget.TextView
import cn.wellalix.page.web.WebDialogCallback
import cn.obsavan.toolutils.utils.Countdown
import com.blankj.utilcode.util.ThreadUtils
import kotlin.jvm.internal.Ref
import app.compat.DispatchRunnable2

class CountUpCeilingCallback(
    val counter: Ref.IntRef,
    val callback: WebDialogCallback?,
    val label: TextView
) : Countdown.TickListener {
    override fun count(tick: Int) {
        counter.element++
        if (counter.element > 2160) {
            // A tick from 2160 gives 2161, which is clamped back to 2160 with nothing posted.
            counter.element = 2160
            return
        }
        ThreadUtils.runOnUiThread(
            DispatchRunnable2(
                callback,
                4,
                counter,
                label
            )
        )
    }

    override fun finish() {}
}
