package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import cn.obsavan.page.ivue.listview.ListView

/**
 * Popup callback of ListDialogShower mode 0: once the list popup is shown, a tap on a row marks it
 * selected, closes the popup and hands the row's position to [onSelect].
 */
class ListDialogCallback(
    private val view: View,
    private val listView: ListView,
    private val onSelect: (Any?) -> Any?
) : (Any?) -> Unit {
    override fun invoke(popup: Any?) {
        val dialog = popup as Dialog
        listView.nAdapter?.setOnItemClickListener { _, _, position ->
            Widget.selectListItem(listView, position)
            dialog.dismiss()
            onSelect(position)
        }
    }
}
