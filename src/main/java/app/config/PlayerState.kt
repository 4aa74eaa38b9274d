package app.config

import android.animation.Animator
import android.view.View
import app.player.PlayerView
import app.view.ViewBounds
import com.lzf.easyfloat.enums.SidePattern

/**
 * The settings and touch state of a floating player window (app.floating.DragFloatView): whether
 * it may be dragged, whether an animation holds it (locked), whether a drag is under way, the side
 * it keeps to, where it starts, and who stores its position when a drag ends.
 */
class PlayerState {
    var playerView: PlayerView? = null
    var enabled = true
    var locked = false
    var dragging = false
    var sidePattern: SidePattern = SidePattern.DEFAULT
    var initialOffset: Pair<Int, Int> = 0 to 0
    var animationOffset: Pair<Int, Int> = 0 to 0
    var viewBounds: ViewBounds? = null
    var appUtils: PositionStore? = null
    /** When set, the window fades out as it is dismissed instead of being removed at once. */
    var exitAnimator: Animator? = null
    /** Whether the floating player window is showing. */
    var playing = false

    fun interface PositionStore {
        fun saveFloatPosition(view: View)
    }
}
