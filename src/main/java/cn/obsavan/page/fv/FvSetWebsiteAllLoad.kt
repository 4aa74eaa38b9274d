/*
 * Fills the list with one row per stored WebsiteSql record, using the record id and its host.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

class FvSetWebsiteAllLoad(
    private val listView: ListView
) : () -> Unit {
    override fun invoke() {
        val data = LitePal.findAll(WebsiteSql::class.java)
        data.forEach {
            // This id is what FvSetWebsiteAllClick later deletes by.
            listView.addItem(ListItem(it.id.toInt(), it.host))
        }
    }
}
