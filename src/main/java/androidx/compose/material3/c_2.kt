package androidx.compose.material3

import android.content.ContentValues
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.page.extend.FvExtend
import cn.wellalix.widget.listview.ListItem
import functions.ValueCallback2
import org.litepal.LitePal

/**
 * App callback (not Compose code) bound to three captured values; [kind] picks what it does with
 * the value it receives. The constructor takes them as (first, kind, second, third).
 */
class c_2(
    @JvmField val first: Any?,
    @JvmField val kind: Int,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
) : ValueCallback2<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // The group picked for an extension in FvExtend's "分组" dialog (groups list, the
            // extension's row, page): row 0 is "取消分组" (group 0), any other row the group whose id
            // the row carries. The extension is moved and the pages reload.
            7 -> {
                val groups = first as List<*>
                val item = second as ListItem
                val extend = third as FvExtend
                val position = p1 as Int
                val groupId = if (position == 0) 0L else (groups[position] as ListItem).id.toLong()
                val values = ContentValues()
                values.put("groupId", groupId)
                LitePal.update(KuoZhanSql::class.java, values, item.id.toLong())
                extend.refreshPages()
            }
        }
        return Unit
    }
}
