/*
 * Sets the item's value to QrGunDongMianBan.attrOptions[i], then calls re(position) on the
 * attribute panel list. i must be a valid index into attrOptions.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import cn.nr19.u.view.list.list_ed.EdListItem

class QrGunDongMianBanAttrChoiceAction1(
    private val item: EdListItem,
    private val host: QrGunDongMianBan,
    private val position: Int

) : (Int) -> Unit {
    override fun invoke(i: Int) {
        item.value = QrGunDongMianBan.attrOptions[i]
        host.attrPanel.listView.re(position)
    }
}
