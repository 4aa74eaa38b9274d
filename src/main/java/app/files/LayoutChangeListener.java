/*
 * Layout-change listener that copies the listened view's new height into its adjuster's shared
 * height field. It re-runs adjustHeight only when that height differs from the adjuster's current
 * layout height.
 */
package app.files;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final KeyboardHeightAdjuster adjuster;

    public LayoutChangeListener(KeyboardHeightAdjuster adjuster) {
        this.adjuster = adjuster;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // e.g. a layout with top 100 and bottom 1300 stores 1200; if layoutParams.height is
        // already 1200, nothing else runs.
        int adjustedHeight = bottom - top;
        this.adjuster.height = adjustedHeight;

        if (this.adjuster.layoutParams != null && adjustedHeight != this.adjuster.layoutParams.height) {
            this.adjuster.adjustHeight();
        }
    }
}
