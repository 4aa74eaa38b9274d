/*
 * Stores picked code in a list row: the code text becomes the value, the code's node type picks a
 * numeric value type, and the row is redrawn so both changes show.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

import cn.obsavan.extend.studio.coder.CodeContent
import cn.nr19.jian.token.ENode
import cn.nr19.u.view.list.list_ed.EdListItem

internal class LieBiaoTypePicked(
    private val item: EdListItem,
    private val host: QrPuTongLieBiao,
    private val position: Int,
) : (CodeContent) -> Unit {
    override fun invoke(it: CodeContent) {
        item.value = it.code
        // Map the code's node type to the list item's value type
        item.valueType = when (it.type) {
            // Only c_jian, c_js and c_e2 get codes of their own (5, 6 and 12); every other node
            // type falls back to 0.
            ENode.c_jian -> 5
            ENode.c_js -> 6
            ENode.c_e2 -> 12
            else -> 0
        }
        host.panel.listView.re(position)
    }
}
