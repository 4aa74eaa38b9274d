/*
 * Once an EON value is delivered, saves the captured node through the menu's panel.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.EONNode

internal class MenuEonPicked(
    private val menu: QrMenu,
    private val eon: EONNode,
) : (EON) -> Unit {
    override fun invoke(v: EON) {
        menu.panel.saveNode(eon)
    }
}
