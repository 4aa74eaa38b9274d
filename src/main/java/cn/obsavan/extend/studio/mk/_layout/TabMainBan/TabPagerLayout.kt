/*
 * Shows a module's pages in a swipeable MViewPager with a SlidingTabLayout bound to it, and
 * PageItemAdapter owns the page list that every method reads. onInit initialises the MKV pages in
 * turn. The page-change listener loads a JianView page the first time it is selected and marks its
 * PageItem with state 1, but only while pageLoadEnabled is true. cutItemIndex keeps the index of
 * the last page handled.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.slidingtab.SlidingTabLayout
import cn.obsavan.page.ivue.viewpager.MViewPager
import cn.nr19.jian_view.JianView
import pager.PageItemAdapter

@SuppressLint("ViewConstructor")
class TabPagerLayout(context: Context, val mkv: QvTabLayout) : FrameLayout(context) {

    val pager: MViewPager
    lateinit var mTab: SlidingTabLayout
    lateinit var mPagerAdapter: PageItemAdapter
    /**
     * Starts false, and while it is false onPageSelected loads no page and leaves each page's
     * state unchanged.
     */
    var pageLoadEnabled = false
    /**
     * Index of the page last handled by onPageSelected. It starts at 0.
     */
    var cutItemIndex=0

    init {
        View.inflate(context, R.layout.mk_layout_tab_v_h, this)
        pager = findViewById(R.id.qn_pager)
        mTab = findViewById(R.id.qn_tab)

        pager.overScrollMode = View.OVER_SCROLL_NEVER
        mPagerAdapter = PageItemAdapter()
        pager.adapter = mPagerAdapter
        pager.setSlide(true) // 允许滑动

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                val adapter = mPagerAdapter
                // Reselecting the current page does nothing.
                if(cutItemIndex==position)return
                cutItemIndex = position

                // Both flags are recomputed on every change: with 3 pages, position 0 gives back
                // true and forward false, and position 2 gives back false and forward true.
                setSwipeBack(cutItemIndex == 0)
                setSwipeForward(cutItemIndex == adapter.pages.size-1)

                // pages is indexed directly, so position must lie within the adapter's page list.
                val b = adapter.pages[position]

                // state 1: page already loaded
                if (b.state != 1 && pageLoadEnabled) {
                    val v = b.view
                    if (v is JianView) {
                        // The state is set before onLoad, so selecting the page again while it
                        // loads does not start a second load.
                        b.state = 1
                        v.onLoad(mkv.pageProgressCallback)
                    }
                }
            }
        })
        mTab.setViewPager(pager)
    }

    /**
     * 初始化所有MKV分页
     */
    suspend fun onInit(first: Boolean) {
        // The pages run one after another: each MKV page's suspend onInit finishes before the next
        // one starts, and pages that are not MKV are skipped.
        for (item in mPagerAdapter.pages) {
            val p = item.view
            if (p is MKV) {
                p.onInit(first)
            }
        }
    }

    fun setPos(pos: Int) {
        // An out-of-range pos is ignored. onPageSelected then loads the page it shows.
        if (mPagerAdapter.pages.size > pos && pos >= 0) {
            mTab.currentTab=pos
        }
    }

    fun setSwipeForward(enable: Boolean) {
    }

    fun setSwipeBack(enable: Boolean) {
    }
}
