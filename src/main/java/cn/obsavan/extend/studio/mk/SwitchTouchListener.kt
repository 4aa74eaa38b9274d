/*
 * Touch listener whose behaviour depends on kind. first and second are cast to the types that kind
 * expects, so mismatched arguments throw ClassCastException.
 */
package cn.obsavan.extend.studio.mk

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.toolutils.utils.Countdown
import kotlin.jvm.internal.Ref

class SwitchTouchListener(val first: Any, val second: Any?, val kind: Int) : View.OnTouchListener{
    override fun onTouch(view: View, p1: MotionEvent): Boolean {
        when (kind) {
            // Kind 0 sets the flag and returns the detector's result.
            0 -> (first as Ref.BooleanRef).element = true
            1 ->{
                // Every event except a move stops and clears the first countdown; only a lift also
                // stops the second.
                if(p1.action != MotionEvent.ACTION_MOVE && (first as Ref.ObjectRef<Countdown?>).element != null){
                    first.element!!.stop()
                    first.element = null
                }
                if(p1.action == MotionEvent.ACTION_UP){
                    if((second as Ref.ObjectRef<Countdown?>).element != null){
                        second.element!!.stop()
                        second.element = null
                    }
                }
            }
            else ->{
                (first as CodeFormatListView).downX = p1.rawX
                // Other kinds record raw coordinates on every event, not only on down, and then
                // forward it to the optional listener, whose result is ignored.
                first.downY = p1.rawY
                (second as View.OnTouchListener?)?.onTouch(view, p1)
            }
        }

        // Every kind other than 0 returns false, leaving the event unconsumed.
        return if (kind == 0) (second as GestureDetector).onTouchEvent(p1) else false
    }

}
