/*
 * Passes a view Animation's end to an optional Kotlin callback. SlideAnimations attaches it when
 * hiding a view, and the Animator callbacks inherited from AnimatorListenerAdapter stay empty.
 */
package cn.obsavan.toolutils.utils;

import android.animation.AnimatorListenerAdapter;
import android.view.animation.Animation;

import kotlin.Unit;

/**
 * 动画结束时执行回调。
 */
public final class HideAnimationListener extends AnimatorListenerAdapter implements Animation.AnimationListener {

    public final kotlin.jvm.functions.Function0<Unit> callback;

    public HideAnimationListener(kotlin.jvm.functions.Function0<Unit> function0) {
        this.callback = function0;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        kotlin.jvm.functions.Function0<Unit> function0 = this.callback;
        // A null callback is allowed and just means nothing runs at the end.
        if (function0 != null) {
            function0.invoke();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
