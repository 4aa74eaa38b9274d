package androidx.compose.foundation.gestures

import cn.obsavan.apps.utils.ConfirmOrEditAction

/**
 * Callback bound to four captured values; [selector] picks what it does with the value it
 * receives.
 */
class s_2(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val selector: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (selector) {
            // Message dialog on the given activity: first is the message, second and third the
            // button labels (no second button when third is null), fourth gets the choice.
            5 -> ConfirmOrEditAction(null, first, second, third, fourth, 0).invoke(p1!!)
        }
        return Unit
    }
}
