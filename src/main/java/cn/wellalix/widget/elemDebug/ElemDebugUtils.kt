package cn.wellalix.widget.elemDebug

import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * List helpers for the settings menus built on EdListView.
 */
object ElemDebugUtils {
    /** Appends a row of the given type and name to listView. */
    fun addListItem(type: Int, name: String, listView: EdListView) {
        listView.add(EdListItem(type, name))
    }
}
