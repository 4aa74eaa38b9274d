/*
 * Runs one action for a single history row, chosen by the integer it is invoked with. 0 opens the
 * entry, 1 deletes its record, 2 deletes all history, 3 shares its url, and 4 offers to add it to
 * the home page. Any other value does nothing.
 */
package cn.obsavan.page.fv

import android.content.Context
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import org.litepal.LitePal
import app.files.CommonUtils

internal class FvLiShiListViewAction(private val this0: FvLiShiListView, private val item: ListItem, private val position:Int, private val context: Context) : ((Int) -> Unit){

    override fun invoke(p1: Int) {
        when (p1) {

            0 -> {
                DataUtils.openHistory(item.id)
                this0.onItemOpen?.invoke()
            }

            1 -> {

                // The database record is removed by id first, and then the view drops the row at
                // the position captured when this action was created.
                LitePal.delete(HistorySql::class.java,item.id.toLong())
                this0.removeItem(position)

            }

            2 -> {
                LitePal.deleteAll(HistorySql::class.java)
                this0.clearList()
            }

            3-> {
                CommonUtils.shareText(context,item.url)
            }

            4-> {
                // Null name, url or img values on the row become empty strings. The dialog's
                // callback only shows a confirmation toast.
                val it = HomeItemSql().add()
                it.name = item.name ?: ""
                it.url = item.url ?: ""
                it.img = item.img ?: ""
                Widget.showHomeItemDialog(App.getString2(R.string.添加到主页),it) {
                    App.toast(App.getString2(R.string.已添加))
                }
            }

        }
    }

}
