package app.compat

import android.widget.TextView

import cn.wellalix.page.web.WebDialogCallback
import cn.obsavan.page.web.fanyi.BingFanyi

import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

import okhttp3.Call

/** Runnable that performs one of several posted actions, selected by [kind]. */
class DispatchRunnable2(
    val first: Any?,
    val kind: Int,
    val second: Any?,
    val third: Any?,
) : Runnable {
    /**
     * Each branch casts first, second and third to the types its kind expects. A mismatched triple
     * throws ClassCastException when the runnable runs, not when it is built.
     */
    override fun run() {
        // A kind without a branch below does nothing.
        when (kind) {
            // kind 3: nothing constructs it; BingFanyi.onFailureOrRetry isn't in the tree
            3 -> Unit
            4 -> run {
                val callback = first as WebDialogCallback
                val index = second as Ref.IntRef
                val view = third as TextView
                // index.element is read when the runnable runs, so a later write to the shared
                // IntRef is the value the callback receives.
                callback.invoke(index.element, view)
            }
        }
    }
}
