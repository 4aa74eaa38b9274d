package callbacks

import android.view.View
import app.action2.UrlRouter
import app.dialog.PopupManager
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView

/**
 * Kind 5: once the debug log popup is shown, its clear and back buttons and its rows are wired.
 * A row with a url offers its source; a row with only a message shows it as a toast.
 */
class ViewCallback(val view: View, val kind: Int, val listView: ListView, val entries: ArrayList<*>) : (Any?) -> Unit {
    override fun invoke(popup: Any?) {
        when (kind) {
            5 -> {
                val dialog = popup as PopupManager.DismissableDialog
                view.findViewById<View>(R.id.btnClear).setOnClickListener {
                    // Clears the caller's list itself, not a copy.
                    entries.clear()
                    dialog.dismiss()
                }
                view.findViewById<View>(R.id.btnBack).setOnClickListener { dialog.dismiss() }
                listView.nAdapter?.setOnItemClickListener { _, _, position ->
                    val item = listView.getItem(position) ?: return@setOnItemClickListener
                    if (item.url.isNotEmpty()) {
                        DiaUtils.showTwoButtonTextDialog(item.msg, App.getString(R.string.确定), App.getString(R.string.源码)) { c ->
                            if (c == 1) {
                                UrlRouter.openLink("m:code?tmp=${item.url}", "", false, false, false, false, 0)
                                dialog.dismiss()
                            }
                        }
                    } else if (item.msg.isNotEmpty()) {
                        DiaUtils.showToast(item.msg)
                    }
                }
            }
        }
    }
}
