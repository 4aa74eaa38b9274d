package app.floating

import android.animation.Animator

/**
 * Holds a floating view still (config.locked) while its entry animation runs.
 */
class EnterAnimatorListener(private val view: DragFloatView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        view.config.locked = true
    }

    override fun onAnimationEnd(animation: Animator) {
        view.config.locked = false
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
