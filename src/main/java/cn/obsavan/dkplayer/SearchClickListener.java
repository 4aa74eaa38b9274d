package cn.obsavan.dkplayer;

import android.view.View;

import cn.obsavan.page.fv.FvE3Help;

/**
 * Click on a page's search button; mode 2 puts the E3 help page (FvE3Help) into search mode.
 */
public final class SearchClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public SearchClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (mode == 2) {
            ((FvE3Help) target).setSearchMode(true);
        }
    }
}
