/*
 * Writes edited text into one list item, then refreshes that item's position in the list view.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import cn.obsavan.toolutils.listview.ListItem

class EditItemTextCallback(
    private val item: ListItem,
    private val listView: EonEditListView,
    private val position: Int
) : (String) -> Unit {

    override fun invoke(it: String) {
        item.setText(it)
        listView.re(position)
    }
}
