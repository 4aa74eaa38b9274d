/*
 * Passes the given text to ElemDebug.show, along with the argument 3 and the host's child list
 * view.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import cn.wellalix.widget.elemDebug.ElemDebug

class QrGunDongMianBanChildTextAction1(private val host: QrGunDongMianBan) : (String) -> Unit {
    override fun invoke(it: String) {
        ElemDebug.show(3, it, host.childPanel.listView)
    }
}
