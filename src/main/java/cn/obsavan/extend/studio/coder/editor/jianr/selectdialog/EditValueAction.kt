/*
 * Stores entered text as a StrNode under "obj", so any value edited here becomes a string node and
 * is shown in the string color.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import app.list.DataItem
import cn.nr19.jian.token.StrNode

internal class EditValueAction(private val item: DataItem,
                              private val view: EonEditListView,
                              private val position:Int): (String) -> Unit {
    override fun invoke(it: String) {
        item.putValue("obj", StrNode(it))
        view.re(position)
    }
}
