/*
 * Handles the index picked in the InNode path chooser by writing a path to the node and a label to
 * the TextView.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView

import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.Node

internal class PickInPathOption(
    private val obj: Node,
    private val types: List<String>,
    private val textView: TextView,
    private val owner: JianNodeDataView,
    private val x: Float,
    private val y: Float
) : (Int) -> Unit {


    override fun invoke(it: Int) {
        // Indexes 0 and 1 copy the matching entry of types, 2 and 3 write fixed text, and 4 opens
        // a text input at (x, y) whose result SetInPathFromFile applies; any other index does
        // nothing.
        when (it) {
            // types must hold at least two entries here, because it is indexed directly by the
            // picked index.
            0, 1 -> {
                (obj as InNode).path = types[it]
                textView.text = obj.path
            }
            2, 3 -> {
                val txt = when (it) {
                    2 -> "线性面板"
                    else -> "插件"
                }
                textView.text = txt
                (obj as InNode).path = txt
            }
            4 -> {
                // jianCtx must be non-null at this point, or the !! throws.
                owner.jianCtx!!.showTextInput(x, y, "jian", false, SetInPathFromFile(textView, obj))
            }
            else -> {}
        }
    }
}
