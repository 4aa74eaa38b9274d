/*
 * Runs as the confirm dialog's result: only choice 0 acts, loading the script row, passing its
 * filePath to j.h, deleting the row and removing the list entry at the saved position.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.page.ivue.listview.flist.FListItem
import com.blankj.utilcode.util.j
import org.litepal.LitePal

internal class ConfirmDeleteScript(
    private val item: FListItem,
    private val listPage: ScriptListPage,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(w: Int) {
        if (w == 0) {
            val sq = LitePal.find(WebScriptSql::class.java, item.id.toLong())
            j.h(sq.filePath)
            sq.delete()
            listPage.listView.removeItem(position)
        }
    }
}
