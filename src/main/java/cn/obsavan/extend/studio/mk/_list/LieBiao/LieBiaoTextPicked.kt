/*
 * Takes text confirmed in the input opened from the row menu, stores it as the row's value, then
 * redraws that row.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

import cn.nr19.u.view.list.list_ed.EdListItem

internal class LieBiaoTextPicked(
    private val item: EdListItem,
    private val host: QrPuTongLieBiao,
    private val position: Int,
) : (String) -> Unit {
    override fun invoke(it: String) {
        item.value = it
        host.panel.listView.re(position)
    }
}
