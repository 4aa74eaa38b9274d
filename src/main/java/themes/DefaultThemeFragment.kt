/*
 * Home screen used when no custom theme is set. It keeps a content fragment and a search panel in
 * one FrameLayout and switches between them with hide and show transactions. getView must run
 * before the other callbacks, because it creates both fragments and adds them with the search
 * panel hidden. onPageChanged shows the search panel with the given page. onShow, and the back key
 * while the panel is visible, switch back to the content fragment and refresh the panel. Scroll
 * and hide events open the bottom menu and the window list on the content fragment.
 */
package themes

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import cn.obsavan.mbrowser.R
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.mfp.MFpContent

import app.browser.SearchPanel
import app.fragment2.BaseTabFragment
import app.page.fragment.SimpleViewFragment
import app.page.fragment.TabPagerFragment
import app.ui.BottomMenuFragment
import app.ui.ItemListDialog

/**
 * 默认主题主页：未设置自定义主题时使用。内容页与搜索页同在一个容器中，按需切换显示；
 * 菜单与多窗口使用通用底栏的界面
 */
class DefaultThemeFragment : BaseTabFragment() {

    private var frameLayout : FrameLayout? = null

    private var contentFragment : MFpContent? = null
    private var searchFragment : SimpleViewFragment? = null

    /**
     * Stays null until getView has created the content fragment.
     */
    override fun createTabManager(): TabPagerFragment? {
        return contentFragment
    }

    override fun onShow() {
        // Only searchFragment is checked, because getView sets both fragments together, so
        // contentFragment!! holds.
        if(searchFragment != null && isAdded) {
            childFragmentManager.beginTransaction()
                .hide(searchFragment!!)
                .show(contentFragment!!)
                .commitAllowingStateLoss()
            searchFragment!!.refresh()
        }
    }

    override fun onScroll(x: Float, y: Float) {
        contentFragment?.let {
            // let is inline, so this return leaves onScroll itself. A content fragment that is not
            // attached gets no menu.
            if(!it.isAdded) return
            BottomMenuFragment().showAllowingStateLoss(it.childFragmentManager,"menu")
        }
    }

    override fun onHide() {
        contentFragment?.let {
            if(!it.isAdded) return
            ItemListDialog().showAllowingStateLoss(it.childFragmentManager,"win")
        }
    }

    override fun onPageChanged(page: Page?) {
        // The same holds in reverse here: once contentFragment is set, searchFragment!! is
        // non-null too.
        if(contentFragment == null || !isAdded) return
        childFragmentManager.beginTransaction()
            .hide(contentFragment!!)
            .show(searchFragment!!)
            .commitAllowingStateLoss()
        searchFragment!!.setPage(page)
    }

    override fun showPage(page: Page) {
        // Only the page that is already current has its nav state and colours refreshed. Any other
        // page is ignored.
        if(page == currentPage) {
            currentFragment?.updateNavState()
            contentFragment?.applyPageColors(page)
        }
    }

    override fun clear() {
        val page = currentPage ?: return
        showPage(page)
    }

    override fun getView(context: Context): View {
        frameLayout = FrameLayout(context)
        frameLayout!!.id = R.id.frame
        contentFragment = MFpContent()
        searchFragment = SearchPanel()
        // Both fragments share one container, with the search page hidden at first.
        childFragmentManager.beginTransaction()
            .add(R.id.frame,contentFragment!!)
            .add(R.id.frame,searchFragment!!)
            .hide(searchFragment!!)
            .show(contentFragment!!)
            .commitAllowingStateLoss()
        return frameLayout!!
    }

    // Waits for onResume, when the content page has been added, before the pending action opens pages.
    override fun canRunPending(): Boolean {
        // Always false, so this fragment never runs the pending action itself.
        return false
    }

    override fun onBack(): Boolean {
        // While the search page is visible, back returns to the content page.
        if(searchFragment?.isVisible == true) {
            onShow()
            return true
        }
        return super.onBack()
    }
}
