/*
 * Receives an edited string, stores it as a StrNode under key in eon, shows it in the row's value
 * text, and redraws the icon of the button at pos.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import android.view.View
import android.widget.TextView

import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode

internal class NodeTextAction(
    private val eon: EONNode,
    private val key: String,
    private val view: View,
    private val data: QrTouchNavData,
    private val pos:Int
) : (String) -> Unit {

    override fun invoke(it: String) {
        eon.put(key,StrNode(it))
        view.findViewById<TextView>(R.id.value).text = it
        data.refreshButton(pos)
    }
}
