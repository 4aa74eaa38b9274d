/*
 * Clears the shared flag on every touch. When the finger lifts, it saves the xRef and yRef
 * position as whole numbers in the panel's config store. Every event is passed to the gesture
 * detector.
 */
package cn.obsavan.extend.studio.mk

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.settings.PrefStore
import kotlin.jvm.internal.Ref

class EvrDragTouchListener(val flagRef: Ref.BooleanRef, val panel: EvrAttrPanel, val detector: GestureDetector, val xRef: Ref.FloatRef, val yRef: Ref.FloatRef):
    View.OnTouchListener {
    override fun onTouch(v: View, e: MotionEvent): Boolean {
        flagRef.element = false
        if(e.action == MotionEvent.ACTION_UP){
            PrefStore(panel.configTag).apply { putInt(xRef.element.toInt(), "evr_x"); putInt(yRef.element.toInt(), "evr_y") }

        }
        return detector.onTouchEvent(e)
    }

}
