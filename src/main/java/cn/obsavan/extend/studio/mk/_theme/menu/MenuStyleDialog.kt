/*
 * Opens a radio dialog anchored to the tapped value view listing every style name; the chosen
 * index goes to MenuStylePicked with the same styles, node, key and menu.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import android.widget.TextView
import cn.obsavan.apps.utils.DiaUtils
import cn.nr19.jian.token.EONNode

internal class MenuStyleDialog(
    private val styles: List<String>,
    private val eon: EONNode,
    private val key: String,
    private val menu: QrMenu,
) : (TextView) -> Unit {
    override fun invoke(valueview: TextView) {
        DiaUtils.showRadioAnchoredDialog(
            valueview,
            MenuStylePicked(styles, valueview, eon, key, menu),
            *styles.toTypedArray()
        )
    }
}
