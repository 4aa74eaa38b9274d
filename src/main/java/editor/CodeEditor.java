package editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Scroller;

/**
 * Text view of the code editor that LineNumberView and FastScrollView follow. A two-finger pinch
 * (PinchZoomListener) scales its font size between 10 and 20 sp.
 */
public class CodeEditor extends EditText {
    public static int touchFlag;
    // Fling scroller; null while no fling runs, and FastScrollView stops it when set.
    public Scroller scroller;
    // Font size in sp; starts at the view's own text size.
    public float currentTextSize;
    // True while a pinch runs; pinchScale is font size per pixel of finger distance.
    public boolean pinching;
    public float pinchScale;

    public CodeEditor(Context context) {
        this(context, null);
    }

    public CodeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentTextSize = getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }
}
