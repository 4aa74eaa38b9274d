package cn.obsavan.apps.utils

import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.ExtendGroupDialogAction
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.ivue.listview.ListView
import org.litepal.LitePal

/**
 * Run with the current activity; [kind] picks the dialog opened at ([x], [y]). Kind 0 picks a
 * bookmark folder and hands its catalog id and name to [callback]. Kind 2 is 分组管理: the extension
 * groups in their stored order, with 添加 and 取消; [callback] is the extension manager.
 */
class DialogLauncherCallback(
    private val x: Float,
    private val y: Float,
    private val kind: Int,
    private val callback: Any?
) : (AppCompatActivity) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(activity: AppCompatActivity) {
        when (kind) {
            0 -> DataUtils.showBookmarkFolderSelector(x, y, callback as (Int, String) -> Unit)
            2 -> {
                val groups = LitePal.order("position asc").find(ExtendGroupSql::class.java)
                val listView = ListView(activity, null)
                listView.setupGrid(R.layout.o_t)
                FrameDialogAction(App.getString2(R.string.分组管理), listView, x, y, 0, 0,
                    ExtendGroupDialogAction(groups, listView, callback as FvExtend)).invoke(activity)
            }
        }
    }
}
