package cn.obsavan.toolutils.utils

import android.app.Activity
import android.util.TypedValue

/** Heights of the window's bars, read from the activity's resources and theme. */
object ComposeWidgets {

    /** The status bar height in px; 0 when the system gives none. */
    @JvmStatic
    fun getStatusBarHeight(activity: Activity?): Int {
        val resources = (activity ?: return 0).resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /** The action bar height of the activity's theme in px; 0 when the theme sets none. */
    @JvmStatic
    fun getActionBarHeight(activity: Activity): Int {
        val value = TypedValue()
        return if (activity.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, activity.resources.displayMetrics)
        } else {
            0
        }
    }

    /** The space kept above the page for the status bar: its height in px. */
    @JvmStatic
    fun computeScreenMode(activity: Activity): Int = getStatusBarHeight(activity)
}
