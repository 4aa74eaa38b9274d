/*
 * A menu item listener over a WebKt. Mode 0 routes the click to WebKt.onMenuItemClick and other
 * modes to WebUtils.handleMenuItem. The returned boolean tells the menu whether the click was
 * consumed.
 */
package cn.wellalix.page.web;

import android.view.MenuItem;

import cn.obsavan.page.web.WebUtils;

public final class WebMenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final int mode;
    public final WebKt web;

    public WebMenuClickListener(WebKt webKt, int mode) {
        this.mode = mode;
        this.web = webKt;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.mode) {
            case 0:
                return WebKt.onMenuItemClick(this.web, menuItem);
            default:
                return WebUtils.handleMenuItem(this.web, menuItem);
        }
    }
}
