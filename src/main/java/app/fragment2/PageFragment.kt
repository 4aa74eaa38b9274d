/*
 * Hosts the browser's pages in a swipeable pager and keeps back/forward state and the two edge
 * arrow images in step with the page on screen. A new page goes through addPage, which trims the
 * adapter, appends the page and makes it overridePage. It then switches to the last page either at
 * once or after a countdown for a QmPage that is still loading. overridePage takes precedence over
 * the pager position in getCurrentPage, goBack and updateNavState until selectLastPage or
 * goPreviousPage clear it. Most accessors hold writeLock while touching adapter.pages. Almost
 * every entry point first checks isReady, so calls made before onCreateView do nothing.
 */
package app.fragment2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.files.CommonUtils
import app.files.KeyboardHeightAdjuster
import app.settings.AppSettings
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.mbrowser.R
import cn.obsavan.page.QmPage
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.vp.PageViewPager
import cn.obsavan.theme.app.vp.PageViewPagerAdapter
import cn.obsavan.toolutils.utils.Countdown
import functions.ValueCallback2
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.abs

class PageFragment : BaseFragment() {
    lateinit var rootView: View
    lateinit var pageViewPager: PageViewPager
    lateinit var backImage: ImageView
    lateinit var forwardImage: ImageView
    /**
     * Pixel distance the arrow images are hidden past the screen edge; it is 0 until onCreateView
     * sets it from 35dp, and it bounds the arrow travel in slide and up.
     */
    var edgeMargin = 0
    /**
     * Written only by updateNavState; slide reads both flags to decide whether a swipe may reveal
     * the back or forward arrow.
     */
    var canGoBack = false
    var canGoForward = false

    lateinit var adapter: PageViewPagerAdapter
    /**
     * Only the write half of a reentrant read/write lock is used, as a plain reentrant mutex;
     * nested calls such as selectPage to updateNavState to getCurrentPage lock again on the same
     * thread without blocking.
     */
    val writeLock = ReentrantReadWriteLock().writeLock()

    // 临时页面：新建页面时暂作当前页面
    var overridePage: Page? = null

    // 延迟定时器：QmPage 未加载完成时延迟切换页面
    var delayTask: Countdown? = null

    // ====================================================================
    // 基础工具方法
    // ====================================================================

    fun isReady(): Boolean {
        // True only once onCreateView has assigned both fields.
        return this::adapter.isInitialized && this::pageViewPager.isInitialized
    }

    /**
     * Linear scan in pager order under the lock; it returns the first page whose PAGE_SIGN
     * matches, or null when none matches or the view is not ready.
     */
    fun findPage(sign: String): Page? {
        if (!isReady()) return null
        try {
            writeLock.lock()
            for (p in adapter.pages) {
                if (p.PAGE_SIGN == sign) return p
            }
            return null
        } finally {
            writeLock.unlock()
        }
    }

    // ====================================================================
    // 页面代码查询
    // ====================================================================

    fun requestPageContent(sign: String, mode: String, callback: ValueCallback2<in String, Unit>) {
        // When no page has this sign, nothing happens and the callback is never invoked.
        findPage(sign)?.getPageContent(mode, callback)
    }

    /**
     * Builds a new list with one name/URL pair per page, in pager order; the list is empty when
     * not ready.
     */
    fun getPageItems(): ArrayList<OItem> {
        val tabItems = ArrayList<OItem>()
        if (!isReady()) return tabItems
        for (p in adapter.pages) {
            val item = OItem()
            item.a = p.PAGE_NAME
            item.v = p.PAGE_URL
            tabItems.add(item)
        }
        return tabItems
    }

    // ====================================================================
    // 页面跳转方法
    // ====================================================================

    fun goToPreviousPage(): Boolean {
        if (!isReady()) return false
        overridePage = null
        // Moves only between pager pages and never consults the page's own history, unlike goBack.
        return if (pageViewPager.currentItem > 0) {
            selectPage(pageViewPager.currentItem - 1, true)
            true
        } else {
            false
        }
    }

    fun selectPage(index: Int, ani: Boolean) {
        if (!isReady()) return
        // The lock is held across setCurrentItem and updateNavState; an exception from either is
        // printed and swallowed, and the lock is still released.
        try {
            writeLock.lock()
            App.withActivity {
                pageViewPager.setCurrentItem(index, ani)
                updateNavState()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            writeLock.unlock()
        }
    }

    // ====================================================================
    // 页面动画重载
    // ====================================================================

    fun reloadPages() {
        if (!isReady()) return
        // Reads the animation and the off-screen cache size from settings on every call, then lets
        // each page reload under the lock.
        pageViewPager.setAnim(AppSettings.pageAnim)
        pageViewPager.offscreenPageLimit = AppSettings.cachePageSize
        writeLock.lock()
        try {
            for (page in adapter.pages) {
                page.onReload()
            }
        } finally {
            writeLock.unlock()
        }
    }

    // ====================================================================
    // 页面选择
    // ====================================================================

    /** 切到最后一个页面 */
    fun selectLastPage() {
        // Uses adapter without an isReady check, so it requires onCreateView to have run.
        overridePage = null
        selectPage(adapter.pages.size - 1, false)
    }

    /**
     * 释放所有非当前网页页面的火狐引擎实例。
     */
    fun releaseInactiveEngines() {
        if (!isReady()) return
        // Resolved from the pager index only, ignoring overridePage; if the index is out of range
        // it is null and every WebPage gets released.
        val currentPage = if (pageViewPager.currentItem in 0 until adapter.pages.size) adapter.pages[pageViewPager.currentItem] else null
        // Loops over a copy, so changes to the live page list during release do not affect the
        // iteration.
        val snapshot = ArrayList(adapter.pages)
        for (p in snapshot) {
            if (p !== currentPage && p is WebPage) {
                p.释放火狐引擎()
            }
        }
    }

    // ====================================================================
    // 页面显示通用动作 / 事件处理
    // ====================================================================

    fun goBack(): Boolean {
        if (!isReady()) return false
        // A pending temporary page is dismissed first: back only clears it and refreshes the nav
        // state, without moving the pager or touching page history.
        if (overridePage != null) {
            overridePage = null
            updateNavState()
            return true
        }
        val page = getCurrentPage()
        // The page's own history comes before the pager; for example, at item 2 with no page
        // history, back selects item 1.
        if (page?.goBack() == true) return true
        if (pageViewPager.currentItem > 0) {
            selectPage(pageViewPager.currentItem - 1, true)
            return true
        }
        return false
    }

    fun goForward(): Boolean {
        if (!isReady()) return false
        val page = getCurrentPage()
        // The pager advances only when the page reports false; a null page makes the test fail, so
        // nothing moves. Example: 3 pages, at item 1, and the page cannot go forward, so item 2 is
        // selected.
        if (page?.goForward() == false &&
            pageViewPager.currentItem < adapter.pages.size - 1
        ) {
            selectPage(pageViewPager.currentItem + 1, true)
            return true
        }
        return false
    }

    // ====================================================================
    // 滑动切换
    // ====================================================================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fp_wp, null)
        pageViewPager = rootView.findViewById(R.id.vp)
        backImage = rootView.findViewById(R.id.leftImage)
        forwardImage = rootView.findViewById(R.id.rightImage)

        // Pages are child fragments, so the adapter is driven by the child fragment manager.
        adapter = PageViewPagerAdapter(childFragmentManager)
        // The pager saves no state of its own; the index is stored under "curItem" and pages are
        // re-added in onViewStateRestored.
        pageViewPager.isSaveEnabled = false
        pageViewPager.adapter = adapter
        pageViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // On each selection the keyboard helper runs and inactive engines are released.
                // The newly shown page then gets its post-display load, with a range check against
                // stale positions.
                CommonUtils.toggleKeyboard(pageViewPager.context, pageViewPager, true)
                // 新页面上屏时，释放其他所有非活跃网页页面的火狐引擎
                releaseInactiveEngines()
                // The activity's add復位網頁權限() (reset the page's permissions) isn't in the tree, so it isn't called.
                if (position in 0 until adapter.pages.size) {
                    adapter.pages[position].上屏后补加载()
                }
            }
        })

        pageViewPager.setOnSlideListener(object : PageViewPager.OnSlideListener {
            override fun slide(direction: Float) {
                // The swipe distance divided by 3 is how far the arrow is revealed. Positive
                // directions move the forward arrow and negative ones the back arrow. With
                // edgeMargin 105, a 150px swipe gives f = 50 and margin -55. From 315px on, the
                // margin clamps to 0, which means fully shown.
                val f = (abs(direction) / 3).toInt()
                if (direction > 0 && canGoForward) {
                    val lp = forwardImage.layoutParams as FrameLayout.LayoutParams
                    lp.rightMargin = -edgeMargin + f
                    // Clamps the margin to the range -edgeMargin..0.
                    if (lp.rightMargin > 0) lp.rightMargin = 0 else if (lp.rightMargin < -edgeMargin) lp.rightMargin = -edgeMargin
                    forwardImage.layoutParams = lp
                } else if (direction < 0 && canGoBack) {
                    val lp = backImage.layoutParams as FrameLayout.LayoutParams
                    lp.leftMargin = -edgeMargin + f
                    if (lp.leftMargin > 0) lp.leftMargin = 0 else if (lp.leftMargin < -edgeMargin) lp.leftMargin = -edgeMargin
                    backImage.layoutParams = lp
                }
            }
            override fun up() {
                // On release, an arrow whose margin is exactly 0 triggers its navigation;
                // afterwards both arrows are pushed back to -edgeMargin.
                val forwardParams = forwardImage.layoutParams as FrameLayout.LayoutParams
                if (forwardParams.rightMargin == 0) goForward()
                forwardParams.rightMargin = -edgeMargin
                forwardImage.layoutParams = forwardParams

                val backParams = backImage.layoutParams as FrameLayout.LayoutParams
                if (backParams.leftMargin == 0) goBack()
                backParams.leftMargin = -edgeMargin
                backImage.layoutParams = backParams
            }
        })

        edgeMargin = CommonUtils.dpToPx(35)

        KeyboardHeightAdjuster(pageViewPager, rootView)
        // isReady is now true, so the settings are applied and the pages reload.
        reloadPages()
        return rootView
    }

    // ====================================================================
    // 生命周期
    // ====================================================================

    override fun onDestroyView() {
        if (isReady()) {
            // Skipped when the view was never created; otherwise the adapter is trimmed and the
            // pager's child views are removed before the base class runs.
            adapter.trimPages(0)
            pageViewPager.removeAllViews()
        }
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (isReady()) outState.putInt("curItem", pageViewPager.currentItem)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // Each restored Page fragment that is not attached is appended to the adapter, then
            // removed from its parent's child manager with a commit that tolerates state loss.
            for (fragment in childFragmentManager.fragments) {
                if (fragment is Page && !fragment.isAdded) {
                    writeLock.lock()
                    adapter.addPage(fragment)
                    writeLock.unlock()
                    if (fragment.parentFragment?.childFragmentManager != null) {
                        fragment.requireParentFragment()
                            .childFragmentManager
                            .beginTransaction()
                            .remove(fragment)
                            .commitAllowingStateLoss()
                    }
                }
            }
            adapter.notifyDataSetChanged()
            val i = savedInstanceState.getInt("curItem", 0)
            // The saved index is used only if it is still in range; for example, a saved 4 with 3
            // pages keeps the default position.
            if (adapter.pages.size > i) selectPage(i, false)
        }
    }

    // ====================================================================
    // 添加页面
    // ====================================================================

    fun addPage(page: Page) {
        if (!isReady()) return
        // Also returns when the fragment is not attached, because child fragment work needs a
        // host.
        if (!isAdded) return
        // One Countdown is created lazily and reused; it is stopped before each add.
        if (delayTask == null) delayTask = Countdown()
        delayTask?.stop()
        // Animation is off while inserting and is turned back on at the end, including on the
        // early return for a page that is already added.
        pageViewPager.enableAnim = false
        page.on禁用手势 = { false }
        // The trim is relative to the current index and happens before the new page is appended at
        // the end.
        adapter.trimPages(pageViewPager.currentItem)
        writeLock.lock()
        try {
            if (page.isAdded) {
                pageViewPager.enableAnim = true
                return
            }
            adapter.addPage(page)
        } finally {
            writeLock.unlock()
        }

        // The new page becomes the current page before the pager has moved, so getCurrentPage and
        // goBack see it at once; selecting the last page clears it again.
        overridePage = page
        App.withWebPage { }

        // Every page switches to itself once its view is built; MsoPage sets the same listener
        // again below.
        page.initViewCompleteListener = {
            selectLastPage()
        }

        when (page) {
            is WebPage -> selectLastPage()
            is QmPage -> {
                // While a QmPage is still loading, the switch happens when the countdown finishes,
                // through PageFinishListener on the UI thread; the view-complete listener above
                // can switch earlier.
                if (page.PAGE_PROGRESS == 100) {
                    selectLastPage()
                } else {
                    // 未加载完成时延迟 500 毫秒后再切换
                    delayTask?.let {
                        it.listener = PageFinishListener(page, this)
                        it.start(1, 500)
                    }
                }
            }

            is MsoPage -> {
                page.initViewCompleteListener = { selectLastPage() }
                selectLastPage()
            }
            else -> {
                selectLastPage()
            }
        }

        pageViewPager.enableAnim = true
    }

    // ====================================================================
    // 当前页面与导航状态
    // ====================================================================

    fun getCurrentPage(): Page? {
        if (!isReady()) return null
        try {
            writeLock.lock()
            // overridePage 优先（新建页时）
            return if (overridePage != null) {
                overridePage
            } else if (!this::pageViewPager.isInitialized) {
                null
            } else if (pageViewPager.currentItem in 0 until adapter.pages.size) {
                adapter.pages[pageViewPager.currentItem]
            } else {
                null
            }
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * 更新前进后退状态及页面滑动权限。
     */
    fun updateNavState() {
        if (!isReady()) return
        try {
            writeLock.lock()
            // Returns early with no change when there is no current page.
            val page = getCurrentPage() ?: return
            // Pages without PAGE_TOUCHBACK, or touch mode 3, turn off both pager swiping and arrow
            // navigation.
            if (!page.PAGE_TOUCHBACK || AppSettings.pageTouchMode == 3) {
                pageViewPager.canToLeft = false
                pageViewPager.canToRight = false
                canGoBack = false
                canGoForward = false
                return
            }

            // 此动画模式下禁用 ViewPager 滑动，前进后退包含相邻页面切换
            if (AppSettings.pageAnim == 2) {
                pageViewPager.canToLeft = false
                pageViewPager.canToRight = false
                // Back is allowed when a temporary page is showing or a previous pager page
                // exists, otherwise the page's history decides; forward works the same way with a
                // later pager page.
                canGoBack = if (!isReady()) {
                    false
                } else if (overridePage != null || pageViewPager.currentItem > 0) {
                    true
                } else {
                    getCurrentPage()?.canGoBack() ?: false
                }
                canGoForward = if (!isReady()) {
                    false
                } else if (pageViewPager.currentItem < adapter.pages.size - 1) {
                    true
                } else {
                    getCurrentPage()?.canGoForward() ?: false
                }
            } else {
                // Pager swiping stays open only in a direction the page cannot handle itself: a
                // page with back history but no forward history gets canToRight false and
                // canToLeft true.
                canGoBack = page.canGoBack()
                canGoForward = page.canGoForward()
                pageViewPager.canToRight = !canGoBack
                pageViewPager.canToLeft = !canGoForward
            }
        } finally {
            writeLock.unlock()
        }
    }
}
