package pager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import cn.obsavan.page.extend.PageItem

/** Pager adapter over the pages of a ManagePageView; each added page shows at the end. */
class PageItemAdapter : PagerAdapter() {
    val pages = ArrayList<PageItem>()

    fun addPage(page: PageItem) {
        pages.add(page)
        notifyDataSetChanged()
    }

    // Null when the index is outside the pages.
    fun getPage(index: Int): PageItem? = pages.getOrNull(index)

    override fun getCount(): Int = pages.size

    override fun getPageTitle(position: Int): CharSequence = pages[position].title

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = pages[position].view
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
