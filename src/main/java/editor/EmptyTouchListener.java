/*
 * Touch listener that reads the editor's touch flag and always returns false, so it never consumes
 * an event.
 */
package editor;

import android.view.MotionEvent;
import android.view.View;

public final class EmptyTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int flag = CodeEditor.touchFlag;
        return false;
    }
}
