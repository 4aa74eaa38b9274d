/*
 * Applies a chosen engine-list position. The index is stored in AppConfigUtils and ConfStore, the
 * row's value is replaced with the matching label, and only the row at position is redrawn.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.page.extend.SearchSettingsPage
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetSearchPosition(
    private val item: EdListItem,
    private val outer: SearchSettingsPage,
    private val listView: EdListView,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        AppConfigUtils.msoListPosition = index
        ConfStore.putInt(index,"msoListPosition")
        // The label comes from the same list FvSetSearchLoad uses, so the row reads as it will
        // after a reload.
        item.value = outer.searchEngineListPosition.get(index)
        listView.re(position)
    }
}
