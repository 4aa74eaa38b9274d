/*
 * Keeps a view's layout height equal to the lower of a reference height and the bottom of the
 * window's visible frame, and re-checks it on every global layout pass. The one-view constructor
 * uses the root view's height as the reference. The two-view form listens on pv and lets
 * LayoutChangeListener copy pv's laid-out height into the shared height field.
 */
package app.files;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * 根据窗口可见区域调整视图高度
 */
public final class KeyboardHeightAdjuster {
    public final View view;
    public ViewGroup.LayoutParams layoutParams;
    public int height;
    public KeyboardHeightAdjuster(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustHeight);

        layoutParams = view.getLayoutParams();
        // Before the first layout the root height can be 0; adjustHeight re-reads it in that case.
        height = view.getRootView().getHeight();

    }
    public KeyboardHeightAdjuster(ViewGroup view,View pv) {
        this.view = view;
        pv.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustHeight);

        layoutParams = view.getLayoutParams();
        height = view.getRootView().getHeight();
        pv.addOnLayoutChangeListener(new LayoutChangeListener(this));
    }

    public final void adjustHeight() {
        if (layoutParams == null){
            layoutParams = view.getLayoutParams();

        }
        if (layoutParams != null  ){
            if (height == 0){
                height = view.getRootView().getHeight();
            }
            if (height != 0) {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int h = height;
                if (r.bottom < height) {
                    // This reduces to r.bottom, so the height is clamped to the visible frame.
                    // E.g. a reference of 2000 px with the frame ending at 1200 px gives 1200; a
                    // frame ending at 2000 or lower on screen keeps 2000.
                    h = height - (height - r.bottom);
                }
                // Writing and requesting layout only on a change keeps the layout pass this
                // triggers from calling back here endlessly.
                if (layoutParams.height != h){
                    layoutParams.height = h;
                    view.requestLayout();
                }
            }

        }
    }



}
