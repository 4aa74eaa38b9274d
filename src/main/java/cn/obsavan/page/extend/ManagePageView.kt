/*
 * A frame with a title, a sliding tab strip and a view pager that share one page adapter. addPage
 * appends the page item and its tab together, so tab titles and pager positions keep the same
 * index. setCurPage keeps the tab strip, the pager and curPageIndex in step, while onDestroy
 * empties all three and resets the index to 0. Dialog mode is passed down to pages that are frames
 * of the same kind, and a static helper switches nested scrolling on scrollable views.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.view.ScrollingView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.settings.AppSettings
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.slidingtab.SlidingTabLayout
import cn.obsavan.page.ivue.viewpager.MViewPager

import cn.obsavan.page.extend.PageItem
import pager.PageItemAdapter
import cn.obsavan.page.local.LocalVueFrame

open class ManagePageView(context: Context): LocalVueFrame(context, null) {
    /**
     * Hook for subclasses, empty by default.
     */
    open fun onCurPageChanged(index: Int){}
    lateinit var mTabLayout: SlidingTabLayout
    lateinit var mViewPager: MViewPager
    lateinit var nPageAdapter: PageItemAdapter

    var curPageIndex = 0

    var mName: TextView? = null

    /**
     * Read from init while this class is being built, so an override must not rely on the
     * subclass's own fields, which are not yet initialized at that point.
     */
    open fun getLayout() = R.layout.fv_extend_manage

    init {
        inflate(context,getLayout(),this)

        mName = findViewById(R.id.ttName)
        mTabLayout = findViewById(R.id.tab)
        mViewPager = findViewById(R.id.viewPager)

        nPageAdapter = PageItemAdapter()
        mViewPager.setAdapter(nPageAdapter)
        mViewPager.addOnPageChangeListener(PageChangeListener(this))
        mTabLayout.setViewPager(mViewPager)

        // With the landscape navigation bar setting on, the pager gets bottom padding equal to the
        // nav bar height, so page content is not covered by the bar.
        if(AppSettings.navbarLandscape){
            mViewPager.setPadding(0,0,0,
                context.resources.getDimension(R.dimen.navHeight).toInt()
            )
        }else{
            mViewPager.setPadding(0,0,0,0)
        }
    }

    override fun onDestroy() {
        // Clears the views, the index, the adapter's pages and the tabs, so the same instance
        // starts again with no pages.
        removeAllViews()
        curPageIndex = 0
        nPageAdapter.pages.clear()
        mTabLayout.reset()
        mViewPager.removeAllViews()
    }

    fun getAddButton(): ImageView{
        return findViewById(R.id.btnAdd)
    }

    fun addPage(view: View, type: Int, title: String) {
        val item = PageItem(view,title)
        // type is set before the item reaches the adapter.
        item.type = type

        // Adding to the adapter and the tab strip in the same call keeps the tab at index n paired
        // with page n.
        nPageAdapter.addPage(item)
        mTabLayout.addTab(title)
    }

    val curPageName: String?
        get() {
            val pos = mViewPager.currentItem
            // Returns null when the pager's position has no matching title. For example, with 3
            // titles a position of 3 gives null.
            if(mTabLayout.titles != null
                && mTabLayout.titles.size > pos
                && pos >= 0)
                return mTabLayout.titles[pos]
            return null
        }

    fun setCurPage(second: Int) {
        curPageIndex = second
        mTabLayout.currentTab = second
        // Selects the page through the tab strip's pager with smooth scrolling, after curPageIndex
        // and the current tab are already set.
        mTabLayout.viewPager.setCurrentItem(second,true)
        App.log("change tag end")
    }

    fun setName(name: String?) {
        if (mName != null) {
            mName!!.text = name
        }
    }

    override fun setIsDialog(open: Boolean) {
        super.setIsDialog(open)
        // Passes the dialog state on to every page that is itself a LocalVueFrame; other page views
        // are left alone.
        for(item in nPageAdapter.pages){
            if(item.view is LocalVueFrame){
                item.view.setIsDialog(open)
            }
        }
    }

    companion object {
        // Turns nested scrolling on or off, also for the scrolling child of a refresh layout
        @JvmStatic
        fun setNestedScrollingEnabledDeep(view: View?, enabled: Boolean) {
            if (view == null) return

            when (view) {
                is RecyclerView -> view.isNestedScrollingEnabled = enabled
                is NestedScrollView -> view.isNestedScrollingEnabled = enabled
                is ScrollView -> view.isNestedScrollingEnabled = enabled
                is SwipeRefreshLayout -> {
                    // Only a refresh layout with exactly two children is handled; with any other
                    // count it returns unchanged, and only its ScrollingView children are updated.
                    // View types not listed are ignored.
                    if (view.childCount != 2) return
                    for (child in view.children) {
                        if (child !is ScrollingView) continue
                        setNestedScrollingEnabledDeep(child, enabled)
                    }
                }
            }
        }
    }

}
