/*
 * Backs a ViewPager with a mutable list of Page fragments, resuming only the current one. Each
 * edit to the list is followed by notifyDataSetChanged.
 */
package cn.obsavan.theme.app.vp

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

import cn.obsavan.apps.App
import cn.obsavan.theme.app.Page

class PageViewPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager,
    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {
    val pages = ArrayList<Page>()
    override fun getCount(): Int {
        return pages.size
    }

    /**
     * Matches by identity, so a fragment dropped from pages gets POSITION_NONE and is removed on
     * the next refresh.
     */
    override fun getItemPosition(`object`: Any): Int {
        pages.forEach {
            if (`object` === it) {
                return PagerAdapter.POSITION_UNCHANGED
            }
        }
        return PagerAdapter.POSITION_NONE
    }

    override fun getItem(position: Int): Fragment {
        return pages[position]
    }

    override fun getItemId(position: Int): Long {
        // The ID follows the Page object rather than its slot, so the cached fragment stays with
        // its page.
        return pages[position].hashCode().toLong()
    }

    fun addPage(p: Page) {
        pages.add(p)
        notifyDataSetChanged()
    }

    fun removePage(position: Int) {

        App.Companion.withActivity {
            // A position past the end is ignored rather than throwing.
            if (pages.size <= position) {
                return@withActivity
            }
            pages.removeAt(position)
            notifyDataSetChanged()
        }

    }

    // Keeps the pages up to and including the given position
    fun trimPages(count: Int) {
        if (pages.size < count)
            return
        // With 5 pages and count 2, indices 3 and 4 are removed, leaving 3 pages.
        while (pages.size > count + 1) {
            pages.removeAt(pages.size - 1)
        }
        notifyDataSetChanged()
    }

}
