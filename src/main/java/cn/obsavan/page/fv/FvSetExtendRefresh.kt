package cn.obsavan.page.fv

import cn.nr19.u.view.list.list_ed.EdListView
import g.d_2

/**
 * Redraws the whole list once it runs on the UI thread.
 */
class FvSetExtendRefresh(
    private val listView: EdListView
) : (d_2) -> Unit {
    override fun invoke(it: d_2) {
        listView.notifyChanged()
    }
}
