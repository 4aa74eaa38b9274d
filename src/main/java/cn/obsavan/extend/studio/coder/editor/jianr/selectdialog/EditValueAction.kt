package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import cn.obsavan.toolutils.listview.ListRow

internal class EditValueAction(private val item: ListRow,
                              private val view: EonEditListView,
                              private val position:Int): (String) -> Unit {
    /**
     * Applies the edited text to the row, then refreshes only that row's position.
     */
    override fun invoke(it: String) {
        item.name = it
        view.re(position)
    }
}
