package cn.obsavan.dkplayer;

import android.view.View;

import cn.obsavan.page.fv.FvE3Help;

/**
 * Click on a page's search-close button; mode 2 takes the E3 help page (FvE3Help) out of search
 * mode.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final Object target;
    public final int mode;

    public CloseClickListener(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 2) {
            ((FvE3Help) target).setSearchMode(false);
        }
    }
}
