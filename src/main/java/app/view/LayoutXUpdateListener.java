/*
 * Slides a window-attached view horizontally. Each frame's int value becomes layoutParams.x, and
 * the params are pushed to the WindowManager.
 */
package app.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.WindowManager;

public final class LayoutXUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Mutated in place on every frame, so other holders of this params object see the changing x.
     */
    public final WindowManager.LayoutParams layoutParams;
    public final WindowManager windowManager;
    public final View view;

    public LayoutXUpdateListener(WindowManager.LayoutParams para, WindowManager windowManager, View view) {
        this.layoutParams = para;
        this.windowManager = windowManager;
        this.view = view;
    }


    @Override
    final public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Object animatedValue = valueAnimator.getAnimatedValue();
        // Requires an Integer-producing animator such as ofInt; a Float value throws
        // ClassCastException.
        int value = (int) (animatedValue);
        layoutParams.x = value;
        // Changing x alone does not move the window; updateViewLayout applies the new params.
        windowManager.updateViewLayout(view, layoutParams);
    }
}
