/*
 * Click handler that sets a FuzhiNode's symbol to = and shows the same text in the given TextView.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.view.View
import android.widget.TextView

import cn.nr19.jian.token.FuzhiNode
import cn.nr19.jian.token.Node

internal class SetEqualSymbol(
    private val obj: Node,
    private val textView: TextView
) : (View) -> Unit {


    override fun invoke(it: View) {
        (obj as FuzhiNode).symbol = "="
        textView.text = "="
    }
}
