/*
 * Forwards touches to the gesture detector. When the finger lifts, it saves the current width and
 * height refs to the panel's config store.
 */
package cn.obsavan.extend.studio.mk

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import app.settings.PrefStore
import kotlin.jvm.internal.Ref

class EvrResizeTouchListener(val panel: EvrAttrPanel, val detector: GestureDetector, val widthRef: Ref.IntRef, val heightRef: Ref.IntRef):
    View.OnTouchListener {
    override fun onTouch(p0: View?, p1: MotionEvent): Boolean {
        if(p1.action == MotionEvent.ACTION_UP){
            PrefStore(panel.configTag).apply { putInt(widthRef.element, "evr_width"); putInt(heightRef.element, "evr_height")  }
        }
        return detector.onTouchEvent(p1)
    }

}
