/*
 * Touch listener that scales the editor's text size with a two-finger pinch. It keeps its progress
 * in the editor's pinching, pinchScale and currentTextSize fields.
 */
package editor;

import android.view.MotionEvent;
import android.view.View;

public final class PinchZoomListener implements View.OnTouchListener {
    public final CodeEditor editor;

    public PinchZoomListener(CodeEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Scale the text size with the distance between two fingers, kept within 10..20
                if (event.getPointerCount() == 2) {
                    float x = event.getX(1) - event.getX(0);
                    float y = event.getY(1) - event.getY(0);
                    // The finger distance is measured as the straight-line gap between the two
                    // pointers.
                    float value = (float) Math.sqrt(x * x + y * y);
                    if (!editor.pinching) {
                        // The first two-finger move stores the size-to-distance ratio, so the text
                        // does not jump. Example: size 14 at distance 280 gives 0.05, and a later
                        // distance of 360 gives 18.
                        editor.pinchScale = editor.currentTextSize / value;
                        editor.pinching = true;
                    } else {
                        float newTextSize = (editor.pinchScale * value);
                        editor.currentTextSize = newTextSize;
                        if (editor.currentTextSize < 10) {
                            editor.currentTextSize = 10;
                        } else if (editor.currentTextSize > 20) {
                            editor.currentTextSize = 20;
                        }
                        editor.setTextSize(editor.currentTextSize);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling ends the pinch; the next two-finger move takes a fresh
                // ratio.
                editor.pinching = false;
                break;
        }
        // Returning true while a pinch is in progress consumes the event.
        return editor.pinching;
    }
}
