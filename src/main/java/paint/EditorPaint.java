package paint;

import android.graphics.Paint;

/**
 * Paint of the editor's side views (line numbers, divider, fast-scroll thumb). The flag turns
 * anti-aliasing on.
 */
public class EditorPaint extends Paint {
    public EditorPaint(boolean antiAlias) {
        super(antiAlias ? Paint.ANTI_ALIAS_FLAG : 0);
    }
}
