package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import cn.obsavan.toolutils.listview.ListRow
import cn.nr19.jian.token.Node

internal class SetNodeAction(private val item: ListRow,
                            private val view: EonEditListView,
                            private val position:Int): (Node) -> Unit {
    /**
     * Stores the node under "obj", the key get() and convert() read back.
     */
    override fun invoke(it: Node) {
        item.put("obj",it)
        view.re(position)
    }
}
