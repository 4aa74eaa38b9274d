/*
 * Callback that receives each MotionEvent passed to it.
 */
package ui.touch;

import android.view.MotionEvent;

import org.jetbrains.annotations.NotNull;

public interface TouchListener {
    void onTouchEvent(@NotNull MotionEvent motionEvent);
}
