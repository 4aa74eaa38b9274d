package cn.obsavan.dkplayer;

import android.view.View;

import cn.obsavan.extend.studio.mk._theme.menu.QrMenuData;

/**
 * Click on a panel's "more" button; mode 2 opens the menu editor's (QrMenuData) menu at the button.
 */
public final class MoreClickListener implements View.OnClickListener {
    public final Object target;
    public final int mode;

    public MoreClickListener(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 2) {
            QrMenuData.showMenuDialog(view, (QrMenuData) target);
        }
    }
}
