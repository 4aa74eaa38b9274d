/*
 * Runs a FragmentHideAction when a view Animation ends, so the top bar is hidden once the
 * animation finishes. Start and repeat events do nothing.
 */
package cn.obsavan.toolutils.utils;

import android.animation.AnimatorListenerAdapter;
import android.view.animation.Animation;

import cn.obsavan.theme.fragment.FragmentHideAction;

public final class ActionAnimationListener extends AnimatorListenerAdapter implements Animation.AnimationListener {

    public final FragmentHideAction callback;

    public ActionAnimationListener(FragmentHideAction action) {
        this.callback = action;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // There is no null check here, so the action passed in must be non-null.
        this.callback.invoke();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
