/*
 * Runs once an AppCompatActivity arrives: it shows the resource menu in a PopupManager sized from
 * the entry count, anchored at the touch x and row's screen y. It then derives a file name from
 * the entry's URL and registers ResultItemClickListener on the menu's adapter, if one exists.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.StringUtils
import cn.nr19.u.view.list.list_ed.EdListView
import kotlin.jvm.internal.Ref
import app.dialog.PopupManager

/**
 * 网络资源菜单弹出回调：拿到 activity 后弹出菜单，
 * 并给菜单列表的 nAdapter 注册 [ResultItemClickListener]。
 */
class BookmarkPopupShower(
    val listView: EdListView,
    val depth: Ref.IntRef,
    val owner: WebResListView,
    val itemView: View,
    val entry: WebResListView.ResItem,
    val context: Context,
) : (Any?) -> Any {

    override fun invoke(p1: Any?): Any {
        val activity = p1 as AppCompatActivity
        val popup = PopupManager(activity)

        val width = DisplayUtils.dpToPx(190)
        // 每个菜单项高 45dp
        val height = DisplayUtils.dpToPx(depth.element * 45) + 3
        val downX = owner.listView.downX
        val screenY = DisplayUtils.getScreenY(itemView)
        popup.showPopup(listView, width, height, downX, screenY)

        val url = entry.getUrl()
        var path = entry.getUrl()
        if (path.contains("?")) {
            path = StringUtils.substringBefore(path, "?")!!
        }
        val filename = (if (path.contains("/")) path.substringAfterLast("/") else null) ?: entry.getName2()
        val adapter = listView.nAdapter
        if (adapter != null) {
            adapter.setOnItemClickListener(ResultItemClickListener(listView, filename, url, owner, entry, context, popup))
        }
        return Unit
    }
}
