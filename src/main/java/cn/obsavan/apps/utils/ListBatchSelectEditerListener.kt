/*
 * Binds the two buttons of a dialog that is already shown. btn0 closes it and passes the items
 * whose isSelected flag is set to selectCallback. btn1 only closes it.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem

class ListBatchSelectEditerListener(
    private val btn0: TextView,
    private val btn1: TextView,
    private val list: List<ListItem>,
    private val selectCallback: (List<ListItem>) -> Unit
): (Dialog, Activity) -> Unit {
    override fun invoke(dialog: Dialog, ctx: Activity) {
        btn0.setOnClickListener { confirmSelectedItems(dialog, list, selectCallback, it) }

        btn1.setOnClickListener { dismissDialog(dialog, it) }
    }

    companion object {
        private fun dismissDialog(dialog: Dialog, view: View) {
            dialog.dismiss()
        }

        private fun confirmSelectedItems(
            dialog: Dialog,
            list: List<ListItem>,
            selectCallback: (List<ListItem>) -> Unit,
            view: View
        ) {
            dialog.dismiss()
            // Keeps the items' order. If nothing is selected, the callback still runs with an
            // empty list.
            val items = list.filter { it.isSelected }
            selectCallback.invoke(items)
        }
    }
}
