/*
 * Callback for attribute text entry: sets the item's value, then calls re(position) on the host
 * panel's list.
 */
package cn.obsavan.extend.studio.mk._layout.biaoqianji

import cn.nr19.u.view.list.list_ed.EdListItem

class QrBiaoQianKuaiAttrTextAction1(
    private val item: EdListItem,
    private val host: QrBiaoQianKuai,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(it: String) {
        item.value = it
        host.panel.listView.re(position)
    }
}
