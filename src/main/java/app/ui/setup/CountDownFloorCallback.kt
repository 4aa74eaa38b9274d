/*
 * Tick listener that lowers a shared counter once per Countdown tick, never below -2, and posts
 * c_2 with kind 3, the callback, the counter and the label to the main thread.
 */
package app.ui.setup

import android.widget.TextView
import androidx.camera.camera2.impl.c_2
import cn.wellalix.page.web.WebDialogCallback
import cn.obsavan.toolutils.utils.Countdown
import com.blankj.utilcode.util.ThreadUtils
import kotlin.jvm.internal.Ref

class CountDownFloorCallback(
    val counter: Ref.IntRef,
    val callback: WebDialogCallback?,
    val label: TextView
) : Countdown.TickListener {
    override fun count(tick: Int) {
        counter.element--
        if (counter.element < -2) {
            // From -2 a tick gives -3, which is reset to -2 with nothing posted.
            counter.element = -2
            return
        }
        ThreadUtils.runOnUiThread(
            c_2(
                callback,
                3,
                counter,
                label
            )
        )
    }

    override fun finish() {}
}
