package cn.obsavan.apps.utils

import androidx.appcompat.app.AppCompatActivity
import app.task.TaskLambda
import app.ui.ListClickHandler
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.ExtendGroupSql
import cn.obsavan.extend.studio.mk._theme.menu.MenuClickHandler
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.ExtendGroupDialogAction
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.ivue.listview.ListView
import kotlin.jvm.internal.Ref
import org.litepal.LitePal

/**
 * Run with the current activity; [kind] picks the dialog opened at ([x], [y]). Kind 0 picks a
 * bookmark folder and hands its catalog id and name to [callback]. Kind 2 is 分组管理: the extension
 * groups in their stored order (tap to rename, 删除 then 确认删除, long press to drag), with 添加 and 取消;
 * [callback] is the extension manager.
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
                listView.bindAdapter(FvExtend.ExtendItemAdapter(R.layout.fv_extend_group_edit_item, listView.list))
                // One delete mark shared by a row's tap (rename, or clear the marks) and its 删除 buttons.
                val deleting = Ref.BooleanRef()
                listView.nAdapter!!.setOnItemClickListener(MenuClickHandler(listView, deleting, 2))
                listView.nAdapter!!.setOnItemChildClickListener(ListClickHandler(listView, deleting, 0))
                // A long press drags a row; letting go stores every row's position and name.
                listView.setDragEndListener { TaskLambda(listView, 20).invoke() }
                listView.nAdapter!!.longClickListener = { row, _ -> listView.nAdapter!!.onStartDrag?.invoke(listView.getChildViewHolder(row)); Unit }
                FrameDialogAction(App.getString2(R.string.分组管理), listView, x, y, 0, 0,
                    ExtendGroupDialogAction(groups, listView, callback as FvExtend)).invoke(activity)
            }
        }
    }
}
