package floatwindow;

import android.animation.Animator;

/**
 * Holds a floating window still (state locked) while its exit animation runs, then removes it.
 */
public final class FloatCloseListener implements Animator.AnimatorListener {
    private final FloatPlayer player;

    public FloatCloseListener(FloatPlayer player) {
        this.player = player;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        player.mState.setLocked(true);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        player.mState.setLocked(false);
        player.performRemove();
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationRepeat(Animator animation) {}
}
