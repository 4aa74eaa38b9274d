/*
 * Writes text t into row i of the host panel's list, casting it to EdListItem, without calling re.
 */
package cn.obsavan.extend.studio.mk._layout.biaoqianji

import cn.nr19.u.view.list.list_ed.EdListItem

class QrBiaoQianKuaiTextAction2(private val host: QrBiaoQianKuai) : (String, Int) -> Unit {
    override fun invoke(t: String, i: Int) {
        (host.panel.listView.list[i] as EdListItem).value = t
    }
}
