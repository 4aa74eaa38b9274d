package cn.obsavan.page.extend

import cn.obsavan.apps.sql.Bookmark
import kotlin.jvm.internal.Ref
import org.litepal.LitePal

/**
 * Under page.lock, this appends the visible bookmarks of one catalog in position order. The shared
 * checkI renumbers them consecutively, saving only rows that changed. For example, from 0,
 * positions 1,3,4 become 1,2,3 and two rows are saved.
 */
class BookmarkLoader(private val page:FvBookmark, val  catalog:Int, private val checkI: Ref.IntRef) : () -> Unit {

    override fun invoke() {
        val lock = page.lock
        try {
            lock.lock()
            val where = "catalog=$catalog"
            var list = LitePal.order("position asc")
                .where(if (!where.isBlank()) "($where) and ifnull(hidden,0)=0" else "ifnull(hidden,0)=0")
                .find(Bookmark::class.java)
            for (item in list) {
                checkI.element++
                if (item.position != checkI.element) {
                    item.position = checkI.element
                    item.save()
                }
                val litem = page.toListItem(item)
                page.listView.list.add(litem)
            }
            page.listView.re()
        } finally {
            lock.unlock()
        }
    }
}
