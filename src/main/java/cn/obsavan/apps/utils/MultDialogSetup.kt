/*
 * Binds a multi-select popup once it is shown. Row check boxes write into the item flags, and a
 * row tap toggles its check box. btn0 closes the popup and reports the positions of the selected
 * items, while btn1 only closes it.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.CheckBox
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import popup.ItemDialog

class MultDialogSetup(
    private val listView: ListView,
    private val root: View,
    private val ls: List<ListItem>,
    private val selectListener: (List<Int>) -> Unit
): (ItemDialog.Popup) -> Unit {
    override fun invoke(dialog: ItemDialog.Popup) {
        listView.nAdapter?.onCheckedChange = MultCheckChangeListener(listView)
        listView.nAdapter?.setOnItemClickListener { _, view, i -> toggleCheckBox(view, i) }

        root.findViewById<View>(R.id.btn0).setOnClickListener { confirmSelectedIndices(dialog, ls, selectListener, it) }

        // 关闭
        root.findViewById<View>(R.id.btn1).setOnClickListener { dismissDialog(dialog, it) }
    }

    companion object {
        private fun toggleCheckBox(view: View, i: Int) {
            // Rows without a check view are ignored.
            val checkBox = view.findViewById<CheckBox>(R.id.check) ?: return
            checkBox.isChecked = !checkBox.isChecked
        }

        private fun confirmSelectedIndices(
            dialog: ItemDialog.Popup,
            ls: List<ListItem>,
            selectListener: (List<Int>) -> Unit,
            view: View
        ) {
            // The popup is dismissed before the listener runs.
            dialog.dismiss()
            val ints = arrayListOf<Int>()
            // Collects positions in ls in ascending order. With items 0 and 2 selected the result
            // is [0, 2]; with none selected it is an empty list.
            for (i in 0 until ls.size) {
                if (ls[i].isSelected) {
                    ints.add(i)
                }
            }
            selectListener.invoke(ints)
        }

        private fun dismissDialog(dialog: ItemDialog.Popup, view: View) {
            dialog.dismiss()
        }
    }
}
