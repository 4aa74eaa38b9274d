/*
 * Writes text t into row i of the attribute panel list, casting it to EdListItem.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

class QrGunDongMianBanTextAction2(private val host: QrGunDongMianBan) : (String, Int) -> Unit {
    override fun invoke(t: String, i: Int) {
        (host.attrPanel.listView.list[i] as EdListItem).value = t
    }
}
