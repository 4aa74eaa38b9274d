/*
 * Saves z as the text "true" or "false" on row i of the host panel's list.
 */
package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

class QrLiuLanKuangBooleanAction2(private val host: QrLiuLanKuang) : (Boolean, Int) -> Unit {
    override fun invoke(z: Boolean, i: Int) {
        host.panel.listView.getItem(i).value = z.toString()
    }
}
