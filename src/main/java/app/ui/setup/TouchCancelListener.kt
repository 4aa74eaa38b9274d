/*
 * Touch listener that stops and clears two shared Countdown references of the kind the Repeat
 * listeners fill: firstTask only when the finger lifts, secondTask on any action other than a
 * move, including down and cancel.
 */
package app.ui.setup

import android.view.MotionEvent
import android.view.View
import cn.obsavan.toolutils.utils.Countdown
import kotlin.jvm.internal.Ref

class TouchCancelListener(
    val firstTask: Ref.ObjectRef<Countdown?>,
    val secondTask: Ref.ObjectRef<Countdown?>
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            if (firstTask.element != null) {
                firstTask.element!!.stop()
                firstTask.element = null
            }
        }
        if (event.action != MotionEvent.ACTION_MOVE) {
            if (secondTask.element != null) {
                secondTask.element!!.stop()
                secondTask.element = null
            }
        }
        // Returning false lets the view still detect clicks and long presses.
        return false
    }
}
