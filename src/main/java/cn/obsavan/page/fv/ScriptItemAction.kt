/*
 * Maps a chosen menu index (0 to 3) to an action on one script row: inject its script into the
 * current web page, share it as a file, open its editor, or delete it after confirmation. Branches
 * 0, 1 and 3 reload the WebScriptSql record by the row's id. Other indexes do nothing.
 */
package cn.obsavan.page.fv

import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.toScript
import cn.obsavan.apps.utils.toShareContent
import cn.obsavan.mbrowser.R
import com.blankj.utilcode.util.j_2
import org.litepal.LitePal
import java.io.File
import app.files.CommonUtils

class ScriptItemAction(private val item: ListItem,private val vuePage: VuePage,private val position: Int) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        when(p1){
            0 -> {
                App.withWebPage { val f = this
                    // The script is injected only when the current page is a WebPage and the
                    // record still exists. Any other page type, or a missing record, makes this a
                    // no-op.
                    when (val v = f.currentPage) {
                        is WebPage -> {
                            val sql = LitePal.find(WebScriptSql::class.java, item.id)
                            if (sql != null) {
                                v.putScript(sql.toScript())
                            }
                        }
                        else -> {}
                    }
                }
            }
            1 -> {
                // The !! throws if no record with this id exists.
                val sql = LitePal.find(WebScriptSql::class.java, item.id)!!
                val content = sql.toShareContent()
                val path = Mg.createShareFile(content)
                // A null path means the share file could not be created. The method returns after
                // the toast without sharing.
                if (path == null) {
                    DiaUtils.showToast("创建分享文件失败")
                    return
                }

                CommonUtils.shareFile(App.getContext(), File(path), "")
            }
            2 -> {
                vuePage.loadUrl("m:webscript-edit?id=" + item.id)
            }
            3 -> {
                DiaUtils.showConfirmDialog(App.getString(R.string.删除确认)
                ) { which ->
                    if (which == 0) {
                        val sql: WebScriptSql = LitePal.find(WebScriptSql::class.java, item.id)
                        j_2.h(sql.filePath)
                        // The database row is deleted first. Then the list row at the position
                        // captured when this action was built is removed.
                        sql.delete()
                        vuePage.listView.removeItem(position)
                    }
                }
            }
        }
    }
}
