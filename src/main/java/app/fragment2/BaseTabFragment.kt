/*
 * Base for a tab host that wraps the TabPagerFragment built by subclasses, routing tab opening,
 * back presses, reloads and session snapshots to it. tabManager stays null until onCreateView has
 * built a real view, so calls made before then do nothing or return defaults. snapshot records the
 * current tab index, the page index inside that tab and each tab's page items in a WpDataItem.
 * restore then builds one PageFragment per saved entry, gives it a DeferredTagAction as its
 * pending action and shows the saved tab. Changes to the tab list and bulk reloads hold the
 * manager's write lock.
 */
package app.fragment2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.apps.utils.PageFactory
import cn.obsavan.extend.jian.RefreshTask
import cn.obsavan.extend.studio.mk._layout.biaoqianji.DeferredTagAction
import cn.obsavan.mbrowser.R
import cn.obsavan.theme.app.Page
import app.page.fragment.TabPagerFragment
import app.settings.AppSettings
import java.util.concurrent.locks.ReentrantReadWriteLock
import com.blankj.utilcode.util.FileUtils

abstract class BaseTabFragment : BaseFragment()
{
    abstract fun createTabManager(): TabPagerFragment?

    var ready = false

    // 视图创建前不返回标签管理器
    val tabManager: TabPagerFragment?
        get() {
            // createTabManager runs again on every read of this property, so methods copy the
            // result to a local when they need it several times.
            return if(ready) createTabManager() else null
        }

    val tagContent = "TAG_CONTENT"
    val tagSearch = "TAG_SEARCH"

    fun refreshIfChanged()
    {
        val page = currentPage
        // With no current page the left side is null, so the refresh also runs unless homeUrl is
        // null.
        if(page?.PAGE_URL != AppSettings.homeUrl)
        {
            PageFactory.openPage(RefreshTask(this, 1))
        }
    }

    fun reset()
    {
        FileUtils.delete(AppData.tmpDir)
        App.runOnUi(ResetTabsTask(0))
    }

    fun snapshot(): WpDataItem
    {
        val obj = WpDataItem()
        // Both indices fall back to 0 when the manager is missing, and curp also stays 0 when the
        // current tab is not ready.
        obj.cur = tabManager?.currentIndex ?: 0
        var curp = 0
        val manager = tabManager
        if(manager != null)
        {
            val fragment = manager.currentFragment()
            if(fragment?.isReady() == true)
            {
                curp = fragment.pageViewPager.currentItem
            }
        }
        obj.curp = curp

        val fragments = tabManager?.fragments
        if(fragments != null)
        {
            for(frag in fragments)
            {
                obj.data.add(frag.getPageItems())
            }
        }
        return obj
    }

    fun restore(obj: WpDataItem)
    {
        // Without a manager a fresh unshared lock is used so that lock and unlock still pair, and
        // the null-safe addFragment call is skipped.
        val lock = tabManager?.writeLock ?: ReentrantReadWriteLock().writeLock()
        for((i, item) in obj.data.withIndex())
        {
            val f = PageFragment()
            f.arguments = Bundle()
            // Each new tab gets its saved item, its position i, the whole snapshot and 2; the
            // action runs later from BaseFragment's lifecycle hooks.
            f.pendingAction = DeferredTagAction(f, item, i, obj, 2)
            try
            {
                lock.lock()
                tabManager?.addFragment(f, false)
            }finally {
                lock.unlock()
            }
        }
        val cur = obj.cur
        tabManager?.showFragment(cur)
    }

    abstract fun onPageChanged(page: Page?)

    abstract fun showPage(page: Page)

    abstract fun clear()

    // 关闭主界面即退出软件
    fun close()
    {
        ctx.finish()
    }

    fun openPage(page: Page, select: Boolean, reload: Boolean)
    {
        tabManager?.openPage(page, select, reload)
    }

    /**
     * Tries stepping back inside the current tab, then swallows the press when no tab is current,
     * then calls removeFragment(-1) while more than one tab exists; false is returned only when a
     * sole tab cannot step back.
     */
    fun handleBack(): Boolean
    {
        val manager = tabManager
        if(manager != null)
        {
            val fragment = manager.currentFragment()
            if(fragment != null && fragment.goToPreviousPage())
            {
                return true
            }
            if(manager.currentFragment() == null)
            {
                return true
            }
            if(manager.fragments.size > 1)
            {
                manager.removeFragment(-1)
                return true
            }
        }
        return false
    }

    /**
     * Same order as handleBack, but with goBack and a confirmation step: the first press shows a
     * toast and stamps lastTime. Example: lastTime 5000, press at 5600 gives 6000 < 5600 false, so
     * the tab is removed; a press at 6500 would only toast again.
     */
    open fun onBack(): Boolean
    {
        val manager = tabManager
        if(manager != null)
        {
            val fragment = manager.currentFragment()
            if(fragment != null && fragment.goBack())
            {
                return true
            }
            if(manager.currentFragment() == null)
            {
                return true
            }
            if(manager.fragments.size > 1)
            {
                // 一秒内再次返回才关闭当前标签
                if(manager.lastTime + 1000 < System.currentTimeMillis())
                {
                    App.toastRes(R.string.再点击一次关闭本标签)
                    manager.lastTime = System.currentTimeMillis()
                } else
                {
                    manager.removeFragment(-1)
                }
                return true
            }
        }
        return false
    }

    fun refreshTabs()
    {
        val manager = tabManager ?: return
        val lock = manager.writeLock
        try
        {
            lock.lock()
            for (fragment in manager.fragments)
            {
                fragment.reloadPages()
            }
            // Returning inside try still runs finally, so the lock is released when no page is
            // current.
            val page = manager.currentFragment()?.getCurrentPage() ?: return
            manager.applyPageColors(page)
        } finally
        {
            lock.unlock()
        }
    }

    val currentFragment: PageFragment?
        get() = tabManager?.currentFragment()

    val currentPage: Page?
        get() = currentFragment?.getCurrentPage()

    val tabCount: Int
        get() {
            return tabManager?.fragments?.size ?: 0
        }

    abstract fun getView(context: Context): View
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        // During a system restore an empty placeholder view is returned and ready is not set, so
        // tabManager stays null and tab operations do nothing.
        if(savedInstanceState != null)
        {
            return View(inflater.context)
        }
        ready = true
        return getView(inflater.context)
    }

    final override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
    }

    abstract fun onScroll(x: Float, y: Float)
    abstract fun onHide()
    abstract fun onShow()

    /** Page state, e.g. whether the last session's tabs are being restored. */
    val state = app.state.PageState()

    /** Number of tabs open now; 0 while there is no tab manager. */
    fun getPageCount(): Int = tabManager?.fragments?.size ?: 0
}
