/*
 * Hosts a theme's content fragment and a search fragment stacked in one FrameLayout and toggles
 * which of the two is visible. getView builds both from the extension's main.eon for the page id
 * and shows content first. onPageChanged switches to search, and onShow and onBack switch back.
 * onScroll and onHide open default menus when the content fragment has no title set for them.
 * createTabManager returns contentFragment, so it stays null until getView has run.
 */
package cn.obsavan.theme.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.mbrowser.R
import cn.obsavan.theme.app.Page
import cn.nr19.jian.`object`.EON


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import app.page.fragment.SimpleViewFragment
import app.page.fragment.TabPagerFragment
import app.browser.SearchPanel
import app.page.search.SearchTipsPage
import app.settings.AppSettings
import app.fragment2.BaseTabFragment
import app.ui.BottomMenuFragment
import app.ui.ItemListDialog
import com.blankj.utilcode.util.FileIOUtils

/**
 * 扩展主题主页：在同一容器中承载内容页与搜索页，按需切换显示
 */
class FpHostFragment : BaseTabFragment() {

    private var frameLayout : FrameLayout? = null

    private var contentFragment : TFpContent? = null
    private var searchFragment : SimpleViewFragment? = null

    override fun createTabManager(): TabPagerFragment? {
        return contentFragment
    }

    override fun onShow() {
        // Does nothing until getView has created the search fragment and this fragment is
        // attached; then content is shown again and the search page is refreshed.
        if(searchFragment != null && isAdded) {
            childFragmentManager.beginTransaction()
                .hide(searchFragment!!)
                .show(contentFragment!!)
                .commitAllowingStateLoss()
            searchFragment!!.refresh()
        }
    }

    override fun onScroll(f1: Float, f2: Float) {
        contentFragment?.let {
            if(!it.isAdded) return
            // An empty menu title or this fixed label opens the stock bottom menu; any other title
            // runs showMeneView with the scroll values on the IO dispatcher.
            if(it.menuTitle.isEmpty() || it.menuTitle == "通用底栏") {
                BottomMenuFragment().showAllowingStateLoss(it.childFragmentManager,"menu")
                return
            }
            GlobalScope.launch(Dispatchers.IO){
                it.showMeneView(f1,f2)
            }
        }
    }

    override fun onHide() {
        contentFragment?.let {
            if(!it.isAdded) return
            if(it.multiWindowTitle.isEmpty() || it.multiWindowTitle == "通用底栏")
                ItemListDialog().showAllowingStateLoss(it.childFragmentManager,"win")
        }
    }

    override fun onPageChanged(page: Page?) {
        if(contentFragment == null || !isAdded) return
        childFragmentManager.beginTransaction()
            .hide(contentFragment!!)
            .show(searchFragment!!)
            .commitAllowingStateLoss()
        searchFragment!!.setPage(page)
    }

    override fun showPage(page: Page) {
        // Only the current page gets its nav state and colors refreshed here.
        if(page == currentPage) {
            currentFragment?.updateNavState()
            contentFragment?.applyPageColors(page)
        }
        if(page == null) return
    }

    override fun clear() {
        val currentNgPage = currentPage ?: return
        showPage(currentNgPage)
    }

    override fun getView(context: Context): View {
        try {
            frameLayout = FrameLayout(context)
            // The id must be set because both child fragments are added to R.id.frame below.
            frameLayout!!.id = R.id.frame
            val pageid = requireArguments().getLong("id",0)
            val id = requireArguments().getLong("id",0)
            contentFragment = TFpContent()
            contentFragment!!.arguments = Bundle()
            contentFragment!!.requireArguments().putLong("id",id)
            val ug = AppData.webViewCoreUa

            // A null read becomes an empty string, so a missing file fails the theme-section check
            // below instead of throwing here.
            var thEon = EON(FileIOUtils.readFile2String("${AppData.extendsDirOf(pageid)}main.eon")?: "")

            // Without a theme section, the theme setting becomes -100, ReturnToMainAction runs,
            // and an empty frame is returned with no child fragments added.
            thEon = thEon.getEON("主题") ?: run {
                AppSettings.theme = -100
                App.withActivity(ReturnToMainAction(this))
                return frameLayout!!
            }
            val sst = thEon.getStr("搜索页")
            // Only the exact value 搜索框靠上 picks SearchTipsPage; any other value, or none, picks
            // SearchPanel.
            searchFragment = when(sst) {
                "搜索框靠上" -> {
                    SearchTipsPage()
                }
                else -> {
                    SearchPanel()
                }
            }
            childFragmentManager.beginTransaction()
                .add(R.id.frame,contentFragment!!)
                .add(R.id.frame,searchFragment!!)
                .hide(searchFragment!!)
                .show(contentFragment!!)
                .commitAllowingStateLoss()
        }catch (e:Exception) {
            e.printStackTrace()
            throw e
        } finally{
            // The finally block also runs on the early return above and when an exception is
            // rethrown, so the content fragment gets an action that switches to search for the
            // current page.
            contentFragment!!.pendingAction = {
                onPageChanged(currentPage)
            }
        }
        return frameLayout!!
    }

    override fun canRunPending(): Boolean {
        return false
    }

    override fun onBack(): Boolean {
        // While search is visible, back returns to content and is consumed; otherwise the default
        // handling applies.
        if(searchFragment?.isVisible == true) {
            onShow()
            return true
        }
        return super.onBack()
    }
}
