/*
 * Sets the row's DataItem name to the entered text; if that text is empty, EonEditListView.get()
 * leaves the row out.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import app.list.DataItem

internal class EditNameAction(private val item: DataItem,
                             private val view: EonEditListView,
                             private val position:Int): (String) -> Unit {
    override fun invoke(it: String) {
        item.setName(it)
        view.re(position)
    }

}
