/*
 * Global-layout callback that keeps a bottom bar of fixed height pinned to the bottom of the edit
 * view's root layout, and keeps the content above it. It compares the root height with
 * lastRootHeight stored on the edit view, and only updates the layout params when the height has
 * changed.
 */
package editor;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.obsavan.extend.studio.coder.ETextCodeEditView;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int panelHeight;
    public final ETextCodeEditView editView;
    public final FrameLayout.LayoutParams panelParams;

    public KeyboardLayoutListener(
            ETextCodeEditView editView,
            int panelHeight,
            FrameLayout.LayoutParams panelParams
    ) {
        this.editView = editView;
        this.panelHeight = panelHeight;
        this.panelParams = panelParams;
    }

    @Override
    public void onGlobalLayout() {
        // Re-place the bottom bar and the content whenever the root view's height changes
        int keypad = editView.rootLayout.getHeight();
        if (editView.lastRootHeight != keypad) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    panelHeight
            );
            // The bar's top margin puts it flush with the root's bottom: a root of 1200 and a
            // panel of 120 give a top margin of 1080.
            layoutParams.setMargins(0, keypad - panelHeight, 0, 0);
            editView.bottomBar.setLayoutParams(layoutParams);
            // The bottom margin keeps the content from running under the bar.
            panelParams.setMargins(0, 0, 0, panelHeight);
            editView.contentView.setLayoutParams(panelParams);
            // Storing the height stops the layout pass that setLayoutParams triggers from redoing
            // the same work.
            editView.lastRootHeight = keypad;
        }
    }
}
