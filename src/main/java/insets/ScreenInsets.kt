package insets

import android.app.Activity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * The activity window's system bar insets in pixels, read once when created. Before the window
 * is attached they are all 0.
 */
class ScreenInsets(activity: Activity) {
    val top: Int
    val bottom: Int

    init {
        val insets = ViewCompat.getRootWindowInsets(activity.window.decorView)
            ?.getInsets(WindowInsetsCompat.Type.systemBars())
        top = insets?.top ?: 0
        bottom = insets?.bottom ?: 0
    }
}
