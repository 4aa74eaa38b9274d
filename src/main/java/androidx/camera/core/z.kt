package androidx.camera.core

import android.view.View
import app.files.ViewHelper
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.ivue.listview.ListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import cn.obsavan.extend.studio.coder.web_element_tool.MkVarElementToolsView

/**
 * Item click handler bound to two captured values; [selector] picks what a click does.
 */
class z(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val selector: Int) : OnItemClickListener, OnItemLongClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (selector) {
            // A row of the element's attribute dialog opens its inline editor.
            1 -> (first as EdListView).focusValueEditor(position)
            // An extension row: the popup opens at the list's last touch x and the row's screen y.
            4 -> {
                val listView = second as ListView
                (first as FvExtend).onItemClick(listView.downX, ViewHelper.getScreenY(view).toFloat(), listView, position)
            }
            // A row of the privacy page (PrivacyPage): 包名 offers 默认/随机/自设 (runtime.q kind 5), 警示白名单 opens its list.
            5 -> {
                val listView = first as EdListView
                val page = second as cn.obsavan.page.nv.PrivacyPage
                when (listView.getItemAt(position).name) {
                    cn.obsavan.apps.App.getString2(cn.obsavan.mbrowser.R.string.包名) -> cn.obsavan.apps.App.withActivity(
                        cn.obsavan.apps.utils.ListCardBuilder(arrayListOf<Any?>(cn.wellalix.widget.listview.ListItem("默认"), cn.wellalix.widget.listview.ListItem("随机"), cn.wellalix.widget.listview.ListItem("自设")),
                            0, listView.downX, ViewHelper.getScreenY(view).toFloat(), androidx.compose.runtime.q(listView, page, position, 5))::invoke)
                    "警示白名单" -> page.openPage("警示白名单")
                }
            }
        }
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        when (selector) {
            // A long press on a row of the element tree opens the code dialog with the row's full path.
            16 -> {
                val tools = first as MkVarElementToolsView
                val detail = tools.listSelectElement.getItemData(position)?.detail ?: return false
                tools.prepareCodeDialog(detail, true)
                return true
            }
        }
        return false
    }
}
