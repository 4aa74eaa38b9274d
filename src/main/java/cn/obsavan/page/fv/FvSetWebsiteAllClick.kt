/*
 * Handles a menu choice for a website row. Choice 0 opens the page "website/" followed by the row
 * name. Choice 1 deletes the WebsiteSql record and removes the row. Any other choice does nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.sql.WebsiteSql
import cn.obsavan.page.extend.FvSettingsView
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

class FvSetWebsiteAllClick(
    private val outer: FvSettingsView,
    private val listView: ListView,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        when (it) {
            0 -> {
                outer.openPage("website/"+listView.getNameAt(position))
            }
            1 -> {
                // The row id is the record id set by FvSetWebsiteAllLoad, so it identifies which
                // database row to delete.
                listView.getItem(position)!!.run {
                    LitePal.delete(WebsiteSql::class.java,id.toLong())
                    listView.removeItem(position)
                }
            }
        }
    }
}
