/*
 * Keeps ManagePageView in step with its ViewPager. When a page is selected, it records the index,
 * notifies the view and turns off nested scrolling on every page except the selected one. It then
 * requests a new layout of the pager. Scroll callbacks are ignored.
 */
package cn.obsavan.page.extend;

import androidx.viewpager.widget.ViewPager;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final ManagePageView pageView;

    public PageChangeListener(ManagePageView pageView) {
        this.pageView = pageView;
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrollStateChanged(int state) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageSelected(int position) {
        ManagePageView managePageView = this.pageView;
        managePageView.setCurPageIndex(position);
        managePageView.onCurPageChanged(position);
        // The page count is read once and every page is visited by index, so a page that was
        // selected before loses nested scrolling here.
        int size = managePageView.getNPageAdapter().getPages().size();
        for (int index = 0; index < size; index++) {
            // only the selected page keeps nested scrolling enabled
            ManagePageView.setNestedScrollingEnabledDeep(managePageView.getNPageAdapter().getPage(index).getView(), index == position);
        }
        // The layout is requested only after all pages have their flags set.
        managePageView.getMViewPager().requestLayout();
    }
}
