package tasks

import android.view.ViewGroup
import cn.obsavan.apps.utils.FloatPlayerManager

/**
 * UI-thread task; [kind] picks what it does. Kind 10 (FloatPlayerManager.detachVideoView): the
 * video page is let go while the floating window stays, so the shared player leaves the page's
 * view and goes back into the float container.
 */
class UiAction(val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            10 -> {
                val player = FloatPlayerManager.floatController ?: return
                val container = FloatPlayerManager.floatContainer ?: return
                if (player.parent !== container) {
                    (player.parent as? ViewGroup)?.removeView(player)
                    container.removeAllViews()
                    container.addView(player)
                }
            }
        }
    }
}
