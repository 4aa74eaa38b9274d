/*
 * Removes the item at position and refreshes the whole list, but only when invoked with level 0;
 * other levels do nothing.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

class RemoveItemCallback(
    private val listView: EonEditListView,
    private val position: Int
) : (Int) -> Unit {

    override fun invoke(level: Int) {
        if (level == 0) {
            // position is fixed at construction, so it must still index the same item when this
            // runs.
            listView.list.removeAt(position)
            listView.re()
        }
    }
}
