/*
 * Touch listener that always returns false, so each event still reaches the view's other handling.
 */
package editor2;

import android.view.MotionEvent;
import android.view.View;

public final class EditorTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = EditorText.touchState;
        return false;
    }
}
