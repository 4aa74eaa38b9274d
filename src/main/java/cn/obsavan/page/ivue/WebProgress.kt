package cn.obsavan.page.ivue

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ProgressBar
import cn.obsavan.theme.app.Page

/**
 * Thin loading bar of a web page (0 to 100). setWebProgress hides it once the page reaches 100;
 * reset and show bring it back for the next load.
 */
class WebProgress(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal) {

    init {
        isIndeterminate = false
        max = 100
    }

    fun setColor(color: String) {
        val c = Color.parseColor(color)
        setColor(c, c)
    }

    // The bar runs from color on the left to linearColor on the right.
    fun setColor(color: Int, linearColor: Int) {
        val bar = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(color, linearColor))
        progressDrawable = ClipDrawable(bar, Gravity.START, ClipDrawable.HORIZONTAL)
    }

    fun show() {
        visibility = VISIBLE
    }

    fun reset() {
        progress = 0
        visibility = VISIBLE
    }

    fun setWebProgress(value: Int) {
        progress = value
        visibility = if (value >= 100) GONE else VISIBLE
    }

    // Shows the load state the page last reported.
    fun bindPage(page: Page) {
        setWebProgress(page.PAGE_PROGRESS)
    }
}
