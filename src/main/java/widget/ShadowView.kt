package widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View

/**
 * The shadow that a page sliding in from the right casts on the page it covers. PageViewPager
 * adds it to the covered page and passes that page's position (-1..0) to setPosition; the
 * drawable is drawn shadowWidth wide just left of the incoming page's edge, from the top down to
 * topOffset.
 */
class ShadowView(context: Context) : View(context) {
    var drawable: Drawable? = null
    var topOffset = 0
    var shadowWidth = 0
    private var position = 0f

    fun setPosition(position: Float) {
        this.position = position
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val d = drawable ?: return
        // At 0 the covered page is fully shown and there is no edge to shade.
        if (position == 0f) return
        val edge = (width * (1 + position)).toInt()
        d.setBounds(edge - shadowWidth, 0, edge, topOffset)
        d.draw(canvas)
    }
}
