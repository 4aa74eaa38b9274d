/*
 * Stores a chosen node under the "obj" key of one list item, then refreshes only that item's
 * position in the list view.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import cn.obsavan.toolutils.listview.ListItem
import cn.nr19.jian.token.Node

class ItemNodeCallback(
    private val item: ListItem,
    private val listView: EonEditListView,
    private val position: Int
) : (Node) -> Unit {

    override fun invoke(it: Node) {
        item.put("obj", it)
        listView.re(position)
    }
}
