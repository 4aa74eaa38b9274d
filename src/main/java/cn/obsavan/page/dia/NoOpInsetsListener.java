/*
 * Window insets listener that returns the insets it receives untouched, applying no padding to the
 * view.
 */
package cn.obsavan.page.dia;

import android.view.View;
import android.view.WindowInsets;

public final class NoOpInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        return insets;
    }
}
