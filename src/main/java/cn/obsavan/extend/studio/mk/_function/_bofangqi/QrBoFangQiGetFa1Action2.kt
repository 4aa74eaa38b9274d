/*
 * Writes text t into row i of the host panel's list, casting that row to EdListItem.
 */
package cn.obsavan.extend.studio.mk._function._bofangqi

import cn.nr19.u.view.list.list_ed.EdListItem

class QrBoFangQiGetFa1Action2(private val host: QrBoFangQi) : (String, Int) -> Unit {
    override fun invoke(t: String, i: Int) {
        (host.panel.listView.list[i] as EdListItem).value = t
    }
}
