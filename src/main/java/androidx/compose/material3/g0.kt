package androidx.compose.material3

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.config.PlayerState
import app.player.PlayerView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.FloatPlayerManager
import cn.obsavan.apps.utils.FrameStateListener
import floatwindow.FloatLayout
import floatwindow.FloatPlayer
import floatwindow.FloatPlayerRegistry

/**
 * Float-window callback; [kind] picks what it does. Called with no argument it
 * works on the current activity. Kind 1 opens the floating video window ("floatplayer") over other
 * apps: the shared player (FloatPlayerManager.floatController, made here when there is none) moves
 * into a container of floatWidth x floatHeight, the window is added and registered, and then the
 * action runs (e.g. plays a url on that player).
 */
class g0(@JvmField val kind: Int, @JvmField val action: () -> Any?) : () -> Unit, (AppCompatActivity) -> Unit {

    override fun invoke() {
        App.instance.activity?.let { invoke(it) }
    }

    override fun invoke(p1: AppCompatActivity) {
        when (kind) {
            1 -> {
                val player = FloatPlayerManager.floatController
                    ?: PlayerView(p1, FrameStateListener()).also { FloatPlayerManager.floatController = it }
                val wm = p1.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                FloatPlayerManager.windowManager = wm
                val params = WindowManager.LayoutParams().apply {
                    type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
                    format = PixelFormat.RGBA_8888
                    gravity = Gravity.START or Gravity.TOP
                    // FLAG_LAYOUT_NO_LIMITS | FLAG_NOT_TOUCH_MODAL | FLAG_NOT_FOCUSABLE, as dismissFloatWindow keeps
                    flags = 552
                    width = WindowManager.LayoutParams.WRAP_CONTENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }
                val layout = FloatLayout(p1)
                val container = FrameLayout(p1)
                layout.addView(container, FrameLayout.LayoutParams(FloatPlayerManager.floatWidth, FloatPlayerManager.floatHeight))
                // The player may still sit in the page it was playing in.
                (player.parent as? ViewGroup)?.removeView(player)
                container.addView(player)
                FloatPlayerManager.floatContainer = container
                val state = PlayerState()
                state.playerView = player
                wm.addView(layout, params)
                FloatPlayerRegistry.players["floatplayer"] = FloatPlayer(wm, params, layout, state)
                FloatPlayerManager.updateFloatSize()
                action()
            }
        }
    }
}
