/*
 * Window insets listener that returns the insets unchanged for every kind value. Setting it on a
 * view replaces that view's own inset handling, so the view applies no inset padding itself.
 */
package cn.obsavan.page.dia;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsPassThroughListener implements View.OnApplyWindowInsetsListener {

    public final int kind;

    public InsetsPassThroughListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        switch (kind) {
            case 0:
                return windowInsets;
            default:
                return windowInsets;
        }
    }
}
