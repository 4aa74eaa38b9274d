/*
 * Copies each animation frame's value into the view's alpha, so the animator must produce Float
 * values.
 */
package app.view;

import android.animation.ValueAnimator;
import android.view.View;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public AlphaUpdateListener(View view) {
        this.view = view;
    }

    @Override
    final public void onAnimationUpdate(ValueAnimator animation) {
        Object animatedValue = animation.getAnimatedValue();
        // Unboxing throws ClassCastException if the animator yields non-Float values, for example
        // from ofInt.
        float value = (float) (animatedValue);
        view.setAlpha(value);
    }
}
