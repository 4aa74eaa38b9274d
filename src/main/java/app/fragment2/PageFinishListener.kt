/*
 * Ignores countdown ticks; when the countdown finishes, it switches the fragment to its last page
 * on the UI thread.
 */
package app.fragment2

import cn.obsavan.apps.App
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.Countdown

class PageFinishListener(
    val page: Page,
    val fragment: PageFragment
) : Countdown.TickListener {

    override fun count(count: Int) {}

    override fun finish() {
        App.runOnUi { fragment.selectLastPage() }
    }
}
