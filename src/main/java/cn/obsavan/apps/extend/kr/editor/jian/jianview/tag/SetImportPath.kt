/*
 * Stores a chosen path on an IMPORT node, shows it, and refreshes the owner's name label.
 */
package cn.obsavan.apps.extend.kr.editor.jian.jianview.tag

import android.widget.TextView

import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.Node

internal class SetImportPath(
    private val obj: Node,
    private val textView: TextView,
    private val owner: JianNodeDataView
) : (String) -> Unit {


    override fun invoke(it: String) {
        (obj as IMPORT).path = it
        textView.text = obj.path
        // The name label is found by position, so if there are three or fewer children, or the
        // child at index 3 is not a TextView, nothing is updated.
        val txt = if (owner.childCount > 3) owner.getChildAt(3) as? TextView else null
        txt?.text = obj.name
    }
}
