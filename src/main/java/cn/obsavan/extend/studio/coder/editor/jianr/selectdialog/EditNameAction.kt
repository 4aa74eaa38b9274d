package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import cn.obsavan.toolutils.listview.ListRow

internal class EditNameAction(private val item: ListRow,
                             private val view: EonEditListView,
                             private val position:Int): (String) -> Unit {
    /**
     * Renames the row, then refreshes only that row's position.
     */
    override fun invoke(it: String) {
        item.name = it
        view.re(position)
    }

}
