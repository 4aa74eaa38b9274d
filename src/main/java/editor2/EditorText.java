package editor2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text view of the code editor. A two-finger pinch (app.player.PlayerTouchListener) scales its
 * font size between 10 and 20.
 */
public class EditorText extends EditText {
    // Font size in sp; starts at the view's own text size.
    public float fontSize;
    // True while a pinch runs; scaleRatio is font size per pixel of finger distance, fixed when
    // the pinch starts.
    public boolean scaling;
    public float scaleRatio;

    public EditorText(Context context) {
        this(context, null);
    }

    public EditorText(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontSize = getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }
}
