/*
 * Callback for the inline editor: sets the item's value, then calls re(position) on the host
 * panel's list.
 */
package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

import cn.nr19.u.view.list.list_ed.EdListItem

class QrLiuLanKuangEditorTextAction1(
    private val item: EdListItem,
    private val host: QrLiuLanKuang,
    private val position: Int
) : (String) -> Unit {
    override fun invoke(it: String) {
        item.value = it
        host.panel.listView.re(position)
    }
}
