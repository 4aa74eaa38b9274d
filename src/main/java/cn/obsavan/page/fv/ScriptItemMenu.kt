/*
 * Dispatches a chosen action for one script row: 0 applies it to the current web page through
 * AddScriptToPage, 1 shares it, 2 opens the editor by id, and 3 asks for confirmation before
 * ConfirmDeleteScript removes it; any other index does nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.Mg
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.flist.FListItem
import org.litepal.LitePal
import java.io.File
import app.files.CommonUtils

/**
 * 某脚本菜单
 */
class ScriptItemMenu(
    private val item: FListItem,
    private val listPage: ScriptListPage,
    private val position: Int
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {
                App.withWebPage(AddScriptToPage(item))
            }
            1 -> {
                // The !! makes sharing throw if no row has this id.
                val sq = LitePal.find(WebScriptSql::class.java, item.id.toLong())!!
                val txt = ExtendUtils.buildShareText(sq)
                // When saveShareFile returns no path, a toast reports the failure instead of
                // sharing.
                Mg.saveShareFile(txt)?.let { p->
                    CommonUtils.shareFile(App.getContext(), File(p),"")
                } ?:let {
                    DiaUtils.showToast("创建分享文件失败")
                }
            }
            2 -> {
                listPage.loadUrl("m:webscript-edit?id="+item.id)
            }
            3 -> {
                DiaUtils.showConfirmDialog(
                    App.getString(R.string.删除确认),
                    ConfirmDeleteScript(
                        item,
                        listPage,
                        position
                    )
                )
            }
        }
    }

}
