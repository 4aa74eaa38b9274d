/*
 * Copies the entry of MkrHuanDeng.valueList at the chosen index into the captured item, then
 * redraws only that item's row in the host's list.
 */
package cn.obsavan.extend.studio.mk._list.HuanDeng

import cn.nr19.u.view.list.list_ed.EdListItem

internal class HuanDengItemSelected(
    private val item: EdListItem,
    private val host: MkrHuanDeng,
    private val position: Int,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        item.value = MkrHuanDeng.valueList[it]
        host.panel.listView.re(position)
    }
}
