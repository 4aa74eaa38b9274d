package cn.obsavan.page.web.gecko;

import android.view.View;

import cn.obsavan.apps.utils.MenuRegistry;
import cn.obsavan.theme.mfp.nav.MfpNavView;

/**
 * Long press on the default bar's title (kind 1, the only one the bar uses) runs the menu function stored as
 * the bar's title long-press type, MfpNavConfig.f0.
 */
public final class NavNameLongClickListener implements View.OnLongClickListener {
    public final MfpNavView nav;
    public final int kind;

    public NavNameLongClickListener(MfpNavView nav, int kind) {
        this.nav = nav;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View v) {
        MenuRegistry.dispatchMenuAction(nav.getNConfigs().getF0());
        return true;
    }
}
