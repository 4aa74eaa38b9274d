package callbacks

import functions.Action
import kotlin.jvm.internal.Ref

/** Sets the shared flag when called (kind 15: a list item was dragged to a new place). */
class FlagCallback(val flag: Ref.BooleanRef, val kind: Int) : Action<Unit> {
    override fun invoke() {
        flag.element = true
    }
}
