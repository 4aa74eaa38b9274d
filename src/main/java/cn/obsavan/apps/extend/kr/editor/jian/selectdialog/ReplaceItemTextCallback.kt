/*
 * Replaces one list item's text with the received string, then refreshes just that position so the
 * row shows it.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import cn.obsavan.toolutils.listview.ListItem

class ReplaceItemTextCallback(
    private val item: ListItem,
    private val listView: EonEditListView,
    private val position: Int
) : (String) -> Unit {

    override fun invoke(it: String) {
        item.setText(it)
        listView.re(position)
    }
}
