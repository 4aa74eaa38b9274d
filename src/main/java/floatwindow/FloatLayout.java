package floatwindow;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root view of a floating window: the view added to the window manager, which holds the
 * player container.
 */
public class FloatLayout extends FrameLayout {
    public FloatLayout(Context context) {
        super(context);
    }
}
