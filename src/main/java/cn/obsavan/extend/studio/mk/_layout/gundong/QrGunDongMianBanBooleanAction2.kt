/*
 * Saves z as the text "true" or "false" on row i of the attribute panel list.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

class QrGunDongMianBanBooleanAction2(private val host: QrGunDongMianBan) : (Boolean, Int) -> Unit {
    override fun invoke(z: Boolean, i: Int) {
        host.attrPanel.listView.getItem(i).value = z.toString()
    }
}
