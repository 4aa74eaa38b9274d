/*
 * Shows page information in a head dialog as a grid list, with a "no content" view when the list
 * is empty. loadParams clears the list and hands the "lp" value, together with this view, to
 * SwitchCallback on the current web page.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import app.files.CommonUtils
import app.ui.SwitchCallback

class PageInfoView constructor(context: Context) : HeadDialogView(context, null) {
    val lv: ListView = ListView(context, null)

    init {
        lv.setupGrid(R.layout.o_tt_auto_h3)

        lv.nAdapter?.let { adapter ->
            val emptyText = App.getString2(R.string.无内容)
            val emptyView = View.inflate(context, R.layout.f_error, null) as TextView
            emptyView.text = emptyText
            adapter.setEmptyView(emptyView)
        }

        // Tapping a row copies its msg to the clipboard; a position with no item is ignored.
        lv.nAdapter?.setOnItemClickListener { _, _, position ->
            val item = lv.getItem(position) ?: return@setOnItemClickListener
            CommonUtils.copyToClipboard(context, item.msg)
        }

        setView(lv)
        setName(App.getString2(R.string.页面信息))
    }

    override fun loadParams(list: ArrayList<OItem>?) {
        if(list!!.isEmpty()) return

        // Without an "lp" entry, nothing is cleared or requested.
        val lpName: String = list.find { it.a == "lp" }?.v ?: return

        lv.clearList()
        App.withWebPage { SwitchCallback(lpName, this@PageInfoView, 18).invoke(this) }
    }
}
