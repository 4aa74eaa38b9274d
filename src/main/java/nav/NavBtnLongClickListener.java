package nav;

import android.view.View;

import cn.obsavan.apps.utils.MenuRegistry;
import cn.obsavan.theme.mfp.nav.MfpNavBtn;

/**
 * Long press on a nav bar button runs the menu function set as the button's long-press type.
 */
public final class NavBtnLongClickListener implements View.OnLongClickListener {
    public final MfpNavBtn btn;

    public NavBtnLongClickListener(MfpNavBtn btn) {
        this.btn = btn;
    }

    @Override
    public boolean onLongClick(View v) {
        MenuRegistry.dispatchMenuAction(btn.getLongType());
        return true;
    }
}
