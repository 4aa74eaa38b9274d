/*
 * Removes the row at `position`, but only when the passed choice is 0; any other value leaves the
 * list unchanged.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

internal class RemoveItemAction(private val view: EonEditListView, private val position:Int): (Int) -> Unit {
    override fun invoke(it: Int) {
        if(it == 0){
            view.list.removeAt(position)
            view.re()
        }
    }
}
