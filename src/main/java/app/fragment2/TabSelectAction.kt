/*
 * Moves a PageFragment's pager to a given page when invoked, ignoring indexes outside the
 * adapter's page list. Before leaving a WebPage it calls 释放火狐引擎 on it, and after switching it
 * calls 上屏后补加载 on the new page.
 */
package app.fragment2

import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.page.web.WebPage

class TabSelectAction(
    val fragment: PageFragment,
    val index: Int,
    val smoothScroll: Boolean
) : (AppCompatActivity) -> Unit {
    override fun invoke(activity: AppCompatActivity) {
        if (fragment.adapter.pages.size > index && index >= 0)
        {
            if (index != fragment.pageViewPager.currentItem && fragment.pageViewPager.currentItem >= 0 && fragment.pageViewPager.currentItem < fragment.adapter.pages.size)
            {
                val oldItem = fragment.adapter.pages[fragment.pageViewPager.currentItem]
                if (oldItem is WebPage)
                {
                    oldItem.释放火狐引擎()
                }
            }
            // Animation is turned off only for the duration of this setCurrentItem call.
            fragment.pageViewPager.enableAnim = false
            fragment.pageViewPager.setCurrentItem(index, smoothScroll)
            fragment.pageViewPager.enableAnim = true
            fragment.adapter.pages[index].上屏后补加载()
        }
    }
}
