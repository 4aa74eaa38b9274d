package cn.obsavan.toolutils.utils

import android.view.View

/** The dp/px and on-screen position helpers of DisplayUtils under the name these callers use. */
object DimensionUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int = DisplayUtils.dpToPx(dp)

    @JvmStatic
    fun dp2px(dp: Int): Int = DisplayUtils.dpToPx(dp)

    @JvmStatic
    fun px2dp(px: Int): Int = DisplayUtils.pxToDp(px)

    @JvmStatic
    fun getScreenX(view: View): Float = DisplayUtils.getScreenX(view)

    @JvmStatic
    fun getScreenY(view: View): Float = DisplayUtils.getScreenY(view)
}

/** The view's position on the screen, in px. */
fun getViewX(view: View): Float = DisplayUtils.getScreenX(view)

fun getViewY(view: View): Float = DisplayUtils.getScreenY(view)
