package cn.obsavan.extend.jian

import androidx.fragment.app.Fragment
import app.fragment2.BaseTabFragment
import cn.obsavan.theme.app.Page

/**
 * Receives the home page that PageFactory.openPage builds; kind picks what the tab does with it.
 */
class RefreshTask(private val tab: BaseTabFragment, private val kind: Int) : (Fragment) -> Unit {

    override fun invoke(page: Fragment) {
        when (kind) {
            // Opens the home page in the current window (a new window would pass select = true).
            1 -> tab.openPage(page as Page, false, false)
        }
    }
}
