/*
 * One-shot global layout listener that moves a FavoritePage to its second tab as soon as its view
 * pager holds two children. Earlier layout passes do nothing. Once the switch is made, the
 * listener removes itself, so later layouts never change the tab again.
 */
package cn.obsavan.page.extend;

import android.view.ViewTreeObserver;

public final class PageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FavoritePage page;

    public PageLayoutListener(FavoritePage page) {
        this.page = page;
    }

    @Override
    public final void onGlobalLayout() {
        ManagePageView this_run = page;
        if(this_run.getMViewPager().getChildCount() == 2) {
            this_run.setCurPage(1);
            this_run.getMViewPager().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
