/*
 * Stores the chosen node as the row's "obj", so get() includes it under the row's name when that
 * name is non-empty.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import app.list.DataItem
import cn.nr19.jian.token.Node

internal class SetNodeAction(private val item: DataItem,
                            private val view: EonEditListView,
                            private val position:Int): (Node) -> Unit {
    override fun invoke(it: Node) {
        item.putValue("obj",it)
        view.re(position)
    }
}
