/*
 * Rename callback for a child row: it sets the item's name rather than its value, then calls
 * re(position) on the host's mChildView list.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import functions.ValueCallback2
import cn.nr19.u.view.list.list_ed.EdListItem

class QrGunDongMianBanChildRenameAction1(
    private val item: EdListItem,
    private val host: ScrollLayoutEditor,
    private val position: Int
) : ValueCallback2<String, Unit> {
    override fun invoke(it: String) {
        item.name = it
        host.mChildView.listView.re(position)
    }
}
