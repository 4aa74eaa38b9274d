/*
 * Animator listener whose end callback only hands off to the adapter's default handling.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimEndListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
    }
}
