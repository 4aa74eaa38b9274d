package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import functions.SixArgCallback
import org.litepal.LitePal

/**
 * Kind 0 confirms the link edit dialog: name, address, icon, folder index, folder name and the
 * add-to-home flag. homeIsAdd is 1 when the link is already on the home page, -1 when not.
 */
class BookmarkUpdateCallback(
    val bookmark: Bookmark,
    val callback: (Any?) -> Unit,
    val homeIsAdd: Int,
    val kind: Int
) : SixArgCallback<Any?, Any?, Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Any?): Any? {
        val td0 = p1 as String
        val td1 = p2 as String
        val td2 = p3 as String
        val ctlg = p4 as Int
        val addHome = p6 as Boolean
        if (StringUtils.isEmpty(td0) || StringUtils.isEmpty(td1))
            App.toast(App.getString(R.string.标题及地址不可空))
        else {
            val oldUrl = bookmark.url
            bookmark.catalog = ctlg
            bookmark.name = td0
            bookmark.url = td1
            bookmark.img = td2
            callback.invoke(bookmark.save())

            // The home entry keeps the bookmark's type and value.
            if (addHome && homeIsAdd == -1) {
                HomeItemSql(td0, td1, td2).also {
                    it.type = bookmark.type
                    it.value = bookmark.value
                }.save()
            } else if (homeIsAdd == 1 && !addHome) {
                LitePal.deleteAll(HomeItemSql::class.java, *arrayOf("url=?", oldUrl))
            }
        }
        return Unit
    }
}
