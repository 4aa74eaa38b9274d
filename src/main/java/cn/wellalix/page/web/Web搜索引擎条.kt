/*
 * Builds a hidden 32dp bar below statebar and an invisible ViewPager whose adapter only supplies
 * one blank page and title per engine, then binds both to a SlidingTabLayout. Tab taps go through
 * switchTo, which shows the bar and reports the chosen engine. URL changes go through 随地址刷新, which
 * shows or hides the bar and moves the pager to the matched engine. While switching is set, 随地址刷新
 * does nothing. The flag is cleared by a posted run.
 */
package cn.wellalix.page.web

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.slidingtab.SlidingTabLayout
import cn.obsavan.page.web.网页搜索通道
import cn.obsavan.page.web.网页搜索通道集
import app.files.CommonUtils
import app.action2.UrlRouter
import tabs.OnTabSelectListener
import java.util.Collections

/**
 * 网页搜索结果页的搜索引擎切换条。
 *
 * 使用 SlidingTabLayout 展示各搜索引擎，背后挂一个不显示的 ViewPager。当前网页地址命中
 * 某个搜索引擎时显示并高亮对应标签，否则完全隐藏；显隐时把网页区域的顶部锚点在
 * statebar 与 frameNav 之间切换。
 */
class Web搜索引擎条(
    private val page: WebPage,
    private val root: RelativeLayout,
    private val engines: List<网页搜索通道>,
    private val onEngineChange: (网页搜索通道) -> Unit
) {
    /**
     * The bar is inflated without a parent, and its layout params are supplied when it is added to
     * root.
     */
    private val bar: View = View.inflate(root.context, R.layout.web_search_engine_bar, null)
    private val tab = bar.findViewById<SlidingTabLayout>(R.id.slidingTab)
    private val pager = ViewPager(root.context)
    private var shown = false
    /** 切换引擎期间置 true，此时 随地址刷新 不做处理。 */
    private var switching = false

    init {
        bar.findViewById<View>(R.id.btnSetup).setOnClickListener {
            UrlRouter.openInApp(":搜索设置")
        }
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.BELOW, R.id.statebar)
            height = CommonUtils.dpToPx(32)
        }
        bar.visibility = View.GONE
        root.addView(bar, params)

        // 哑 ViewPager：仅作 SlidingTabLayout 的后端，提供 adapter / currentItem，不显示
        pager.visibility = View.GONE
        // The 1x1 size keeps the pager attached to root while taking almost no space.
        root.addView(pager, RelativeLayout.LayoutParams(1, 1))

        val titles = engines.map { it.name }.toTypedArray()
        pager.adapter = object : androidx.viewpager.widget.PagerAdapter() {
            override fun getCount(): Int = engines.size
            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val v = View(container.context)
                container.addView(v)
                return v
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }

        // 把 ViewPager 与标题绑定到标签栏
        if (pager.adapter == null) {
            throw IllegalStateException("ViewPager or ViewPager adapter can not be NULL !")
        }
        // An empty engine list throws here, so the bar cannot be built without at least one
        // engine.
        if (titles.isEmpty()) {
            throw IllegalStateException("Titles can not be EMPTY !")
        }
        if (titles.size != pager.adapter!!.count) {
            throw IllegalStateException("Titles length must be the same as the page count !")
        }
        tab.viewPager = pager
        val tabTitles = ArrayList<String>()
        // The tab keeps this list reference, so filling the list after assigning it is what gives
        // the tab its titles.
        tab.titles = tabTitles
        Collections.addAll(tabTitles, *titles)
        // Removing before adding keeps the tab registered only once as a page change listener.
        tab.viewPager.removeOnPageChangeListener(tab)
        tab.viewPager.addOnPageChangeListener(tab)
        tab.notifyDataSetChanged()

        tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) = switchTo(position, force = false)
            // Reselecting the current tab forces the switch even when the URL already matches that
            // engine.
            override fun onTabReselect(position: Int) = switchTo(position, force = true)
        })
    }

    /**
     * 切换到第 position 个搜索引擎；切换期间暂停 随地址刷新。
     */
    private fun switchTo(position: Int, force: Boolean) {
        if (position < 0 || position >= engines.size) return
        // 非强制时，目标与当前地址命中的引擎相同则不切换
        if (!force && 网页搜索通道集.匹配(page.getUrl(), engines) == position) return
        switching = true
        showBar(true)
        onEngineChange(engines[position])
        // Clearing the flag is posted to the bar's message queue. So 随地址刷新 calls made during
        // onEngineChange, or before that queued run, are ignored.
        bar.post { switching = false }
    }

    private fun showBar(visible: Boolean) {
        // Returns early only when both the flag and the real visibility agree, so a visibility
        // changed elsewhere is applied again.
        if (shown == visible && bar.visibility == (if (visible) View.VISIBLE else View.GONE)) return
        shown = visible
        bar.visibility = if (visible) View.VISIBLE else View.GONE
        // 显示时把条提到最上层
        if (visible) bar.bringToFront()
        // 按显隐在 statebar 与 frameNav 之间切换网页区域的顶部锚点
        val refresh = page.mSwipe ?: page.mFrame
        val lp = refresh?.layoutParams as? RelativeLayout.LayoutParams
        if (refresh != null && lp != null) {
            lp.addRule(RelativeLayout.BELOW, if (visible) R.id.frameNav else R.id.statebar)
            refresh.layoutParams = lp
        }
        page.同步搜索条顶栏色(visible)
    }

    /** 搜索条现在是否覆盖着网页 */
    fun 覆盖中(): Boolean = shown && bar.visibility == View.VISIBLE

    /** 根据当前网页 URL 刷新：命中搜索引擎才显示并高亮对应标签，否则完全隐藏。
     *  切换期间（switching）直接返回。 */
    fun 随地址刷新(url: String) {
        if (switching) return
        val idx = 网页搜索通道集.匹配(url, engines)
        showBar(idx >= 0)
        // The pager moves without animation, and only when its current item differs from the
        // match.
        if (idx >= 0 && pager.currentItem != idx) pager.setCurrentItem(idx, false)
    }
}
