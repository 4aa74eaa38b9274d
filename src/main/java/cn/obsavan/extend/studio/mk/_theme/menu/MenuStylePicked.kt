/*
 * Applies a chosen style index: the name from styles is shown in the value view, stored as a
 * string under key in the node, and the node is saved through the menu panel.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.widget.TextView
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode

internal class MenuStylePicked(
    private val styles: List<String>,
    private val valueview: TextView,
    private val eon: EONNode,
    private val key: String,
    private val menu: QrMenu,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        val s = styles[it]
        valueview.text = s
        eon.put(key, StrNode(s))
        menu.panel.saveNode(eon)
    }
}
