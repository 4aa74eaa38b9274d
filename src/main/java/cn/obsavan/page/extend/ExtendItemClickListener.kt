/*
 * Handles a click in an extension's popup menu by closing the popup and then acting on the clicked
 * entry, which is matched by its localized name. The settings entry opens the extension's options
 * page, and the uninstall entry asks for confirmation first. Entries with any other name only
 * close the popup.
 */
package cn.obsavan.page.extend

import android.view.View

import app.dialog.PopupManager

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListView

class ExtendItemClickListener(val listView: EdListView, val listener: PopupManager, val extend: FvExtend, val item: ListItem, val pageListView: ListView, val position: Int) : com.chad.library.adapter.base.listener.OnItemClickListener {
    override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, v: View, position: Int) {
        // The clicked entry is looked up by the click position. The confirm action below uses the
        // position given at construction instead, which is the extension's place in pageListView.
        val edItem= listView.getItemAt(position)
        listener.dismissPopup()
        when(edItem.name) {
            App.getString2(R.string.设置页) -> {
                // item.t identifies the extension whose options page is opened, and the page's
                // result is passed to FvCallback with the owning view.
                FvExtend.openOptionsPage(item.t) { FvCallback(extend, 0).invoke(it) }
            }
            App.getString2(R.string.卸载) -> {
                App.withActivity(
                    ConfirmOrEditAction(
                        null,
                        App.getString2(R.string.删除确认),
                        App.getString2(R.string.确定),
                        App.getString2(R.string.取消),
                        androidx.compose.runtime.q(extend, item, pageListView, this.position),
                        0
                    )
                )
            }
        }
    }
}
