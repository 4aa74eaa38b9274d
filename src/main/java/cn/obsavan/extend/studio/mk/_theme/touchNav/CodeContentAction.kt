/*
 * Receives edited CodeContent, shows its code in the row's value text, stores it as a node under
 * key in eon, and redraws the icon of the button at pos.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import android.view.View
import android.widget.TextView

import cn.obsavan.extend.studio.coder.CodeContent
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.EONNode

internal class CodeContentAction (
    private val view: View,
    private val eon: EONNode,
    private val key: String,
    private val data: QrTouchNavData,
    private val pos:Int
) : (CodeContent) -> Unit {

    override fun invoke(it: CodeContent) {
        view.findViewById<TextView>(R.id.value).text = it.code
        eon.put(key,it.toNode())
        data.refreshButton(pos)
    }
}
