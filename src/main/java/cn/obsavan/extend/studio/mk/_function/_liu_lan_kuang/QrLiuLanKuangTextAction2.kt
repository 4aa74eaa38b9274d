/*
 * Writes text t into row i of the host panel's list, casting it to EdListItem, without calling re.
 */
package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

import cn.nr19.u.view.list.list_ed.EdListItem

class QrLiuLanKuangTextAction2(private val host: QrLiuLanKuang) : (String, Int) -> Unit {
    override fun invoke(t: String, i: Int) {
        (host.panel.listView.list[i] as EdListItem).value = t
    }
}
