package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import functions.SixArgCallback
import org.litepal.LitePal

/**
 * Confirms the folder edit dialog: name, (unused) address and icon, folder index, folder name and
 * the add-to-home flag. homeIsAdd is 1 when the folder is already on the home page.
 */
class FolderUpdateCallback(
    val bookmark: Bookmark,
    val callback: (Any?) -> Unit,
    val homeIsAdd: Int
) : SixArgCallback<Any?, Any?, Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Any?): Any? {
        val td0 = p1 as String
        val td1 = p2 as String
        val ctlg = p4 as Int
        val addHome = p6 as Boolean
        if (td0.isEmpty() || "\\s".toRegex().replace(td0, "").replace(" ", "").isEmpty())
            App.toast(App.getString(R.string.名称不可为空))
        else {
            if (!DataUtils.isInFolder(ctlg, bookmark.id))
                bookmark.catalog = ctlg
            bookmark.name = td0
            // A folder gets the url ":bookmark/<id>", so a home entry can point at the folder.
            bookmark.url = ":bookmark/${bookmark.id}"
            callback.invoke(bookmark.save())

            if (addHome && homeIsAdd != 1) {
                val dname = StringUtils.prefixOfLength(4, td0) ?: td0
                ExtendUtils.saveHomeItem(dname, bookmark.url, "")
            } else if (homeIsAdd == 1 && !addHome) {
                LitePal.deleteAll(HomeItemSql::class.java, *arrayOf("url=?", bookmark.url))
            }
        }
        return Unit
    }
}
