/*
 * One touch listener in which mode picks the behaviour and how first and second are cast. Modes 0
 * and 1 both treat them as Countdown references, stopping and clearing them as a gesture proceeds;
 * any other mode treats them as a CheckableItem and its view holder and forwards touch-down. Every
 * path returns false, so the view keeps handling the event itself.
 */
package app.ui.setup

import android.view.MotionEvent
import android.view.View
import cn.obsavan.toolutils.utils.Countdown
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import kotlin.jvm.internal.Ref
import listview.CheckableItem

class TouchDispatcher(
    val first: Any,
    val second: Any,
    val mode: Int
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val firstTask = first as Ref.ObjectRef<Countdown?>
                @Suppress("UNCHECKED_CAST")
                val secondTask = second as Ref.ObjectRef<Countdown?>
                // The first Countdown stops only on lift.
                if (event.action == MotionEvent.ACTION_UP) {
                    if (firstTask.element != null) {
                        firstTask.element!!.stop()
                        firstTask.element = null
                    }
                }
                // The second stops on every action but a move, so a new down, a lift or a cancel
                // each end it.
                if (event.action != MotionEvent.ACTION_MOVE) {
                    if (secondTask.element != null) {
                        secondTask.element!!.stop()
                        secondTask.element = null
                    }
                }
                return false
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val firstTask = first as Ref.ObjectRef<Countdown?>
                @Suppress("UNCHECKED_CAST")
                val secondTask = second as Ref.ObjectRef<Countdown?>
                // Same handling as mode 0.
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
                return false
            }
            else -> {
                // These casts throw ClassCastException if first and second are not this pair.
                val item = first as CheckableItem
                val holder = second as MyItemBaseViewHolder
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // A null touchDownListener is skipped; the holder is passed only on
                    // ACTION_DOWN.
                    item.touchDownListener?.invoke(holder)
                }
                return false
            }
        }
    }
}
