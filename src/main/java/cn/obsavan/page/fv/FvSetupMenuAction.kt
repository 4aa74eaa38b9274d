/*
 * Appends the settings menu to the list in a fixed order: six type-5 entries, a type-8 row
 * followed by six more, another type-8 row with three more, and a final type-19 row with empty
 * text. re() is called once, through App.withActivity, after all rows have been appended.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.elemDebug.ElemDebugUtils
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class FvSetupMenuAction(private val listView: EdListView) : () -> Unit {
    override fun invoke() {
        val firstGroup = arrayOf(
            App.getString(R.string.个性化设置), App.getString(R.string.网页设置),
            App.getString(R.string.隐私设置), App.getString(R.string.下载设置),
            App.getString(R.string.搜索设置), App.getString(R.string.扩展设置),
        )

        for (item in firstGroup) { ElemDebugUtils.addListItem(5, item, listView) }
        ElemDebugUtils.addListItem(8, "管理", listView)

        val moreGroup = arrayOf(
            App.getString(R.string.扩展管理), App.getString(R.string.网页脚本),
            App.getString(R.string.广告过滤), App.getString(R.string.书签_历史),
            App.getString(R.string.离线页面), "扩展市场",
        )

        for (item in moreGroup) { ElemDebugUtils.addListItem(5, item, listView) }

        // Unlike the other rows, this type-8 row is added to the list directly rather than through
        // ElemDebugUtils.addListItem.
        listView.add(EdListItem(8, App.getString(R.string.其它)))

        val adGroup = arrayOf(App.getString(R.string.数据备份), App.getString(R.string.清理缓存), App.getString(R.string.关于软件))

        for (item in adGroup) { ElemDebugUtils.addListItem(5, item, listView) }

        ElemDebugUtils.addListItem(19, "", listView)

        App.withActivity { listView.re() }
    }
}
