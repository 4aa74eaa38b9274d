/*
 * Two stateless static helpers; each changes only the window it is handed.
 */
package display

import android.app.Activity
import android.graphics.Color
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/** 窗口设置：内容铺到状态栏下（页面自带状态栏占位视图），状态栏图标随背景明暗 */
object WindowUtil {

    @JvmStatic
    fun setupWindow(window: Window) {
        // With false the system stops padding content for the bars, so pages must reserve
        // status-bar space themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Transparent, so the page's own placeholder view shows behind the icons.
        window.statusBarColor = Color.TRANSPARENT
    }

    // light 为背景是亮色：此时状态栏图标用黑色
    @JvmStatic
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).isAppearanceLightStatusBars = light
    }
}
