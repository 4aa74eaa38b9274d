/*
 * When a dialog is dismissed, copies the EON's string form into item.value and then calls
 * re(position) on the owner's list view.
 */
package app.editor

import android.content.DialogInterface
import cn.nr19.jian.`object`.EON
import cn.nr19.u.view.list.list_ed.EdListItem
import kotlin.jvm.internal.Ref
import studio.lantafen.DataCardView

class EditDismissListener(val item: EdListItem, val eonRef: Ref.ObjectRef<EON>, val owner: DataCardView, val position: Int): DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        val new = eonRef.element.toString()
        item.value = new
        owner.listView.re(position)
    }
}
