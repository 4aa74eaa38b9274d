/*
 * On a long press of a nav button, shows the 上移/下移/删除 popup at it. The position is read from the
 * button's R.id.TAG at press time, so it follows refreshTags.
 */
package cn.obsavan.extend.studio.mk._theme.nav;

import android.view.View;

import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.DialogUtils;

public final class NavItemLongClickListener implements View.OnLongClickListener {
    public final NavView nav;
    public final NavButtonView item;

    public NavItemLongClickListener(NavView nav, NavButtonView item) {
        this.nav = nav;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View v) {
        DialogUtils.showListPopupAt(v, new NavItemAction(((Integer) this.item.getTag(R.id.TAG)).intValue(), this.nav), "上移", "下移", "删除");
        return true;
    }
}
