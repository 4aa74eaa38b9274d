/*
 * An (Int) -> Unit callback that keeps the debug view, a list position and the list of ListItem
 * entries.
 */
package cn.wellalix.widget.elemDebug

import cn.wellalix.widget.listview.ListItem

private class ListItemCallback(
    private val view: ElemDebugView,
    private val position: Int,
    private val ls: List<ListItem>,
) : (Int) -> Unit {

    override fun invoke(item: Int) {
        throw NullPointerException()
    }
}
