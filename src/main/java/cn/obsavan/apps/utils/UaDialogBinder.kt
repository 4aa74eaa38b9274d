package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import app.fragment.ButtonDialogFragment
import cn.obsavan.page.ivue.listview.ListView

/**
 * Popup callback of UaListDialog: once the user-agent list is shown (a Dialog, or a
 * ButtonDialogFragment in portrait), a tap on a row selects it, hands its user agent (the row's
 * msg) to [callback] and closes the popup.
 */
class UaDialogBinder(
    private val listView: ListView,
    private val view: View,
    private val callback: (Any?) -> Any?
) : (Any?) -> Unit {
    override fun invoke(popup: Any?) {
        listView.nAdapter?.setOnItemClickListener { _, _, position ->
            val item = listView.getItem(position) ?: return@setOnItemClickListener
            Widget.selectListItem(listView, position)
            callback(item.msg)
            when (popup) {
                is Dialog -> popup.dismiss()
                is ButtonDialogFragment -> popup.dismiss()
            }
        }
    }
}
