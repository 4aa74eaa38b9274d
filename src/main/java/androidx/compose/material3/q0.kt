package androidx.compose.material3

import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.ativitity.BookmarkEditorActivity
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ElementCard
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.LinearLayoutCardEditor
import cn.obsavan.extend.studio.mk._layout.gundong.ScrollLayoutEditor
import cn.obsavan.extend.studio.mk._list.LieBiao.CardEditor
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.page.extend.ScriptEditPage
import org.litepal.LitePal

/**
 * Two-argument callback bound to [target]; [selector] picks what it does with the pair it receives
 * (a list row's new value and its position, a parsed script, a chosen folder).
 */
class q0(@JvmField val target: Any?, @JvmField val selector: Int) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        when (selector) {
            // A switched attribute row keeps its state as "true" or "false".
            4 -> (target as ElementCard).mAttr.listView.getItemAt(p2 as Int).value = (p1 as Boolean).toString()
            // An edited attribute row keeps the typed text.
            5 -> (target as LinearLayoutCardEditor).mAttr.listView.getItemAt(p2 as Int).value = p1 as String
            // A switched row of the scroll layout's attributes keeps its state as "true" or "false".
            6 -> (target as ScrollLayoutEditor).mAttr.listView.getItemAt(p2 as Int).value = (p1 as Boolean).toString()
            7 -> (target as CardEditor).mAttr.listView.getItemAt(p2 as Int).value = p1 as String
            // An imported script: the code after its header goes into the editor and the header
            // fills the form.
            11 -> {
                val page = target as ScriptEditPage
                page.viewCoder.loadText(p1 as String)
                page.sql = p2 as WebScriptSql
                page.fillFields()
            }
            // The selected bookmarks move into the chosen folder, then the open folder is reloaded.
            12 -> {
                val activity = target as BookmarkEditorActivity
                val catalog = p1 as Int
                for (id in activity.getSelectedIds()) {
                    val bookmark = LitePal.find(Bookmark::class.java, id.toLong()) ?: continue
                    bookmark.catalog = catalog
                    bookmark.save()
                }
                activity.openFolder(activity.folderId)
            }
        }
    }
}
