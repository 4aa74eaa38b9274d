package app.floating

import android.animation.Animator

/**
 * Holds a floating view still while it snaps to a side after a drag; when the snap ends the drag
 * is over and the position is stored, as for a free drag.
 */
class DragEndAnimatorListener(private val view: DragFloatView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        view.config.locked = true
    }

    override fun onAnimationEnd(animation: Animator) {
        view.config.locked = false
        view.config.dragging = false
        view.config.appUtils?.saveFloatPosition(view)
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
