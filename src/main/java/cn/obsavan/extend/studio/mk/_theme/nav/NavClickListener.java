package cn.obsavan.extend.studio.mk._theme.nav;

import android.view.View;

/**
 * Forwards clicks to QvNav.onAddSearchClick.
 */
public final class NavClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        QvNav.onAddSearchClick(v);
    }
}
