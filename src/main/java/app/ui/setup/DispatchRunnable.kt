package app.ui.setup

import android.widget.TextView
import cn.wellalix.page.web.ActionHandler
import kotlin.jvm.internal.Ref

/**
 * One Runnable serves three jobs chosen by kind. target, argument and extra are cast to the types
 * that kind expects, so mismatched arguments throw ClassCastException only when run.
 */
class DispatchRunnable(
    val target: Any,
    val kind: Int,
    val argument: Any,
    val extra: Any
) : Runnable {
    override fun run() {
        when (kind) {
            // Kind 0 is the counter step posted by CountUpStepCallback: first write the label,
            // then notify callback with the new value.
            0 -> {
                val label = target as TextView
                val counter = argument as Ref.IntRef
                val callback = extra as ActionHandler
                label.text = counter.element.toString()
                callback.invoke(counter.element, label)
            }
            // Kinds 1 and 2 were camera library lambdas calling members no release has; mended out.
        }
    }
}
