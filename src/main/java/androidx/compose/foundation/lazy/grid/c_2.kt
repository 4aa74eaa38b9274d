package androidx.compose.foundation.lazy.grid

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.dialog.PopupManager
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.page.extend.HistoryListView
import cn.obsavan.page.extend.HistoryMenuListener
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.toolutils.utils.DisplayUtils

/**
 * Shows the long-press menu of a history row once an activity is at hand; the menu's clicks go to
 * [HistoryMenuListener].
 */
class c_2(
    @JvmField val menuList: EdListView,
    @JvmField val historyList: HistoryListView,
    @JvmField val itemView: View,
    @JvmField val item: FListItem,
    @JvmField val position: Int,
    @JvmField val sql: HistorySql
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val popup = PopupManager(p1 as AppCompatActivity)
        // Each menu row is 45dp high; the popup opens at the list's last touch x and the row's
        // screen y.
        val height = DisplayUtils.dpToPx(menuList.getList().size * 45) + 3
        popup.showPopup(menuList, DisplayUtils.dpToPx(190), height, historyList.downX, DisplayUtils.getScreenY(itemView))
        menuList.nAdapter?.setOnItemClickListener(HistoryMenuListener(menuList, item, position, sql, historyList, popup))
        return Unit
    }
}
