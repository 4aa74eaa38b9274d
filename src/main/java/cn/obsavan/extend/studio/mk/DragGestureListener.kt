/*
 * Resizes the panel by drag. onDown records the raw pointer position. Each onScroll adds the
 * movement since the last event to the panel's layout size, keeps it at or above the minimum refs,
 * mirrors it into widthRef and heightRef, and lays the panel out again in parent.
 */
package cn.obsavan.extend.studio.mk

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

class DragGestureListener(
    val startXRef: Ref.IntRef,
    val startYRef: Ref.IntRef,
    val panel: EvrAttrPanel,
    val minWidthRef: Ref.IntRef,
    val minHeightRef: Ref.IntRef,
    val widthRef: Ref.IntRef,
    val heightRef: Ref.IntRef,
    val parent: ViewGroup,
) : GestureDetector.OnGestureListener {
    /**
     * Returning true lets the detector go on to deliver scroll events for this gesture.
     */
    override fun onDown(p0: MotionEvent): Boolean {
        startXRef.element = p0.rawX.toInt()
        startYRef.element = p0.rawY.toInt()
        return true
    }

    override fun onShowPress(p0: MotionEvent) {

    }

    override fun onSingleTapUp(p0: MotionEvent): Boolean {
        return true
    }

    override fun onScroll(p0: MotionEvent, p1: MotionEvent, p2: Float, p3: Float): Boolean {
        val lp = panel.layoutParams
        // Start minus current is subtracted, so the movement is added: start 100 and current 130
        // grow the width by 30, and moving left shrinks it.
        lp.width -= startXRef.element - p1.rawX.toInt()
        lp.height -= startYRef.element - p1.rawY.toInt()
        if(lp.width < minWidthRef.element) lp.width = minWidthRef.element
        if(lp.height < minHeightRef.element) lp.height = minHeightRef.element
        widthRef.element = lp.width
        heightRef.element = lp.height
        // Moving the start point here makes the next delta relative to this event rather than to
        // the first touch.
        startXRef.element = p1.rawX.toInt()

        startYRef.element = p1.rawY.toInt()
        parent.updateViewLayout(panel,lp)
        return true
    }

    override fun onLongPress(p0: MotionEvent) {

    }

    override fun onFling(p0: MotionEvent, p1: MotionEvent, p2: Float, p3: Float): Boolean {
        return true
    }

}
