/*
 * Drives a QvTouchNav from a touch stream. Move events are forwarded with the configured
 * threshold. Lifting the finger hides the nav, opens the current selection and resets it to 0. It
 * returns false on every event, so the touch is never consumed and other handlers on the view
 * still receive it.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.jetbrains.annotations.NotNull;

public final class NavTouchListener implements View.OnTouchListener {
    @NotNull
    public final QvTouchNav nav;
    public final float threshold;

    public NavTouchListener(@NotNull AppCompatActivity appCompatActivity, @NotNull QvTouchNav qvTouchNav, float f) {
        qvTouchNav.getClass();
        this.nav = qvTouchNav;
        this.threshold = f;
    }

    @Override
    public final boolean onTouch(@NotNull View view, @NotNull MotionEvent motionEvent) {
        view.getClass();
        motionEvent.getClass();
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            QvTouchNav qvTouchNav = this.nav;
            if (action == MotionEvent.ACTION_UP) {
                qvTouchNav.setVisibility(View.GONE);
                // The selection must be read by open before setSel(0) clears it, or the wrong
                // entry would be opened.
                qvTouchNav.open(qvTouchNav.getSel());
                qvTouchNav.setSel(0);
            } else if (action == MotionEvent.ACTION_MOVE) {
                qvTouchNav.move(motionEvent, this.threshold);
            }
        } else {
            motionEvent.getRawX();
            motionEvent.getRawY();
        }
        return false;
    }
}
