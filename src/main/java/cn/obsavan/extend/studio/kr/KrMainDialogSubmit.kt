/*
 * Attaches the dialog's two buttons: btn0 submits the list through callback and btn1 only
 * dismisses.
 */
package cn.obsavan.extend.studio.kr

import android.view.View
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import dialog.ItemDialog

class KrMainDialogSubmit(
    private val root: View,
    private val listView: ListView,
    private val callback: (String) -> Unit
): (ItemDialog.Dialog)->Unit {
    override fun invoke(d: ItemDialog.Dialog) {
        root.findViewById<View>(R.id.btn0).setOnClickListener { submitConfirm(d, listView, callback, it) }
        root.findViewById<View>(R.id.btn1).setOnClickListener { d.dismiss() }
    }

    companion object {
        /**
         * Dismisses first, then joins every row name with a trailing newline, so rows "a" and "b"
         * give "a\nb\n".
         */
        fun submitConfirm(d: ItemDialog.Dialog, listView: ListView, callback: (String) -> Unit, v: View) {
            d.dismiss()
            var str = ""
            for(i in listView.getList()) {
                str += i.name + "\n"
            }
            callback(str)
        }
    }
}
