/*
 * Turns a ViewPager vertical: the transformer shifts each page back over the current one and down
 * by its position, and touch coordinates are swapped so vertical drags drive horizontal paging.
 * While 禁止滑动 is true, the default, both touch handlers return false.
 */
package cn.obsavan.page.ivue.viewpager

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

class VerticalViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {
    var 禁止滑动 = true

    init {
        setPageTransformer(true, VerticalPageTransformer())
    }

    inner class VerticalPageTransformer : PageTransformer {
        override fun transformPage(view: View, position: Float) {
            view.alpha = when {
                position < -1 -> {
                    0f
                }
                // Alpha fades with distance: position -0.5 gives 0.5, position 0.3 gives 0.7, and
                // past one page it is 0.
                position <= 0 -> {
                    1 + position
                }
                position <= 1 -> {
                    1 - position
                }
                else -> {
                    0f
                }
            }
            // Cancels the sideways offset of the page and places it one height away per position.
            view.translationX = view.width * -position
            val yPosition = position * view.height
            view.translationY = yPosition

        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if(禁止滑动) return false

        // swap the touch axes, rescaling each between the view's width and height; the second
        // swap below restores the event for the children
        var w = width.toFloat()
        var h = height.toFloat()
        // With a 1000 by 2000 view, (500, 1500) becomes (750, 1000).
        var scaledY = ev.y / h * w
        ev.setLocation(scaledY, ev.x / w * h)

        val intercepted = super.onInterceptTouchEvent(ev)
        w = width.toFloat()
        h = height.toFloat()
        scaledY = ev.y / h * w
        ev.setLocation(scaledY, ev.x / w * h)
        return intercepted
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if(禁止滑动) return false

        // Swapped once and left so, since here the event goes only to the pager's own paging
        // logic.
        val w = width.toFloat()
        val h = height.toFloat()
        ev.setLocation(ev.y / h * w, ev.x / w * h)
        return super.onTouchEvent(ev)
    }
}
