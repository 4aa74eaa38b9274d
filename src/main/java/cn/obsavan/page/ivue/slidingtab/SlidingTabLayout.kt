/*
 * Keeps a row of tab TextViews and a ViewPager on the same index. currentTab is where the two
 * meet: a tap sets it and the setter moves the pager, while the pager's onPageSelected sets it
 * back. The setter's currentItem check stops the two from calling each other again.
 * notifyDataSetChanged rebuilds every tab from scratch, and addTab, reset and setViewPager each
 * end with it.
 */
package cn.obsavan.page.ivue.slidingtab

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import tabs.OnTabSelectListener

/**
 * A row of tab titles over a ViewPager. The titles come from `titles`, or from the pager
 * adapter's page titles while `titles` is empty. Tapping a tab shows its page; the pager's
 * page changes mark the current tab.
 */
class SlidingTabLayout(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs),
    ViewPager.OnPageChangeListener {

    /**
     * This is the scroll view's only child. Its width wraps the tabs so the row can scroll past
     * the screen edge, while isFillViewport stretches it when the tabs are narrower.
     */
    private val tabsContainer = LinearLayout(context)
    private var listener: OnTabSelectListener? = null

    var titles: ArrayList<String> = ArrayList()

    /**
     * Reading this lateinit property before setViewPager throws, which is why every use first
     * checks ::viewPager.isInitialized.
     */
    @set:JvmName("setViewPagerField") // a function of the same JVM name sets it for Java callers
    lateinit var viewPager: ViewPager

    var currentTab = 0
        set(value) {
            field = value
            updateTabSelection()
            if (::viewPager.isInitialized && viewPager.currentItem != value) {
                viewPager.currentItem = value
            }
        }

    init {
        isFillViewport = true
        isHorizontalScrollBarEnabled = false
        addView(tabsContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setViewPager(pager: ViewPager) {
        viewPager = pager
        // Removing the listener first means calling setViewPager again with the same pager does
        // not register this listener twice.
        pager.removeOnPageChangeListener(this)
        pager.addOnPageChangeListener(this)
        notifyDataSetChanged()
    }

    fun setOnTabSelectListener(l: OnTabSelectListener?) {
        listener = l
    }

    fun addTab(title: String) {
        titles.add(title)
        notifyDataSetChanged()
    }

    fun reset() {
        titles.clear()
        currentTab = 0
        notifyDataSetChanged()
    }

    fun notifyDataSetChanged() {
        tabsContainer.removeAllViews()
        val adapter = if (::viewPager.isInitialized) viewPager.adapter else null
        // Explicit titles win over the adapter. For example, with titles empty and a three-page
        // adapter, three tabs are made from getPageTitle, and a null title shows as empty text.
        // With no pager or no adapter there are no tabs.
        val count = if (titles.isNotEmpty()) titles.size else adapter?.count ?: 0
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics).toInt()
        for (i in 0 until count) {
            val tab = TextView(context)
            tab.text = if (titles.isNotEmpty()) titles[i] else adapter?.getPageTitle(i) ?: ""
            tab.gravity = Gravity.CENTER
            tab.setPadding(padding, 0, padding, 0)
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tab.setOnClickListener {
                // currentTab is set before onTabSelect, so the pager has already moved when the
                // listener runs. Tapping the selected tab only reports a reselect.
                if (currentTab != i) {
                    currentTab = i
                    listener?.onTabSelect(i)
                } else {
                    listener?.onTabReselect(i)
                }
            }
            tabsContainer.addView(tab, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
        updateTabSelection()
    }

    private fun updateTabSelection() {
        for (i in 0 until tabsContainer.childCount) {
            val tab = tabsContainer.getChildAt(i) as TextView
            val selected = i == currentTab
            tab.isSelected = selected
            tab.setTextColor(App.getColor(if (selected) R.color.select else R.color.name))
            if (selected) {
                // Scrolls so the selected tab sits centred. With width 1000 and a tab at left 900
                // that is 200 wide, left is 900 - 400 = 500. A tab near the start gives a negative
                // value, which is clamped to 0.
                val left = tab.left - (width - tab.width) / 2
                smoothScrollTo(maxOf(0, left), 0)
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        currentTab = position
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
