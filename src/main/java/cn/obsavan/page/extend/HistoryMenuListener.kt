/*
 * Handles a choice from a history item's popup menu: the label at the chosen menu index is
 * compared with localised or literal labels to open, bookmark, pin to home, copy, share or delete
 * the entry, or to build a range-delete dialog. The listener holds the clicked item, its list
 * position and record, and the history list that is updated after deletion. After any branch the
 * popup is dismissed.
 */
package cn.obsavan.page.extend

import app.dispatch.ActionCallback
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.camera.camera2.adapter.b_2
import app.action.ClickDispatcher
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.BookmarkUtils
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.MultiActionFunction
import cn.obsavan.gecko.ActivityInvoker
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.toolutils.utils.StringUtilsKt
import cn.nr19.u.view.list.list_ed.EdListView
import com.blankj.utilcode.util.ThreadUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import app.files.CommonUtils
import app.dialog.PopupManager
import app.action2.UrlRouter
import app.ui.DispatchLambda
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref
import org.litepal.LitePal

/**
 * 右键菜单操作
 */
class HistoryMenuListener(
    private val listView: EdListView,
    private val item: FListItem,
    private val position: Int,
    private val sql: HistorySql,
    private val historyList: HistoryListView,
    private val callback: PopupManager
): com.chad.library.adapter.base.listener.OnItemClickListener {

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        menuIndex: Int
    ) {
        val name = listView.getNameAt(menuIndex)

        if(name == App.getString2(R.string.后台打开)){
            // The record is re-read by the item's id, so a missing entry shows the empty-data
            // message; only records of type 2 are opened. The 新标签打开 branch differs only in passing
            // false as the fourth openLink argument.
            val sql = LitePal.find(HistorySql::class.java, item.id)
            if(sql == null){
                DialogUtils2.showMessage(App.getString2(R.string.空数据))
            }else{
                if(sql.type == 2){
                    UrlRouter.openLink(sql.url,"", true, true, clearHistory = false, flags = 0)
                }
            }

        }else if(name == "新标签打开"){
            val sql = LitePal.find(HistorySql::class.java, item.id)
            if(sql == null){
                DialogUtils2.showMessage(App.getString2(R.string.空数据))
            }else{
                if(sql.type == 2){
                    UrlRouter.openLink(sql.url,"", true, false, clearHistory = false, flags = 0)
                }
            }

        }else if(name == App.getString2(R.string.添加书签)){//添加书签
            BookmarkUtils.addBookmarkToRoot(name, item.name, item.url) { MultiActionFunction(17).invoke(it) }

        }else if(name == App.getString2(R.string.添加到主页)){
            // A home item is saved only when no HomeItemSql row has the same name, url and type;
            // the toast appears even when such a row exists.
            val list = LitePal.where("name=? and url=? and type=${item.datatype}", item.name, item.url).find(HomeItemSql::class.java)
            if(list.size == 0){
                ExtendUtils.saveHomeItem(item.name,item.url,item.img)
            }
            App.toast("已添加到主页")
        }else if(name == App.getString2(R.string.复制链接)){
            CommonUtils.copyToClipboard(App.instance.activity, item.url)
            App.toastRes(R.string.已复制文本)
        }else if(name == App.getString2(R.string.分享)){
            CommonUtils.shareText(App.instance.activity, item.url)
        }else if(name == App.getString2(R.string.删除)) {
            sql.delete()
            // The database row is deleted regardless, but the list entry is removed, and b_2
            // posted to the UI thread, only when position is a valid index.
            if(historyList.list.size > position && position != -1){
                historyList.list.removeAt(position)
                App.runOnUi(b_2(historyList, 16 ))
            }
        }else if(name == App.getString2(R.string.删除所有)){
            // Deleting all history waits for confirmation; the confirm action is an ActionCallback
            // built on historyList.
            App.withActivity(ConfirmOrEditAction(
                null,
                App.getString2(R.string.清空数据确认),
                App.getString2(R.string.确定),
                App.getString2(R.string.取消),
                ActionCallback(historyList, 22),
                0
            ))
        }else if(name == "范围删除"){
            val context = historyList.context
            val view = View.inflate(context,R.layout.fv_history_rangedelete,null)

            val historyTime = sql.time//时间戳
            val name = sql.name
            //名称\n时间
            val data = SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(Date(historyTime))

            view.findViewById<TextView>(R.id.ttName).text = "$name\n时间：$data"

            val dateMark = Ref.IntRef() //前后1小时的毫秒数
            // Matches the initial "前后1小时" label; ClickDispatcher receives dateMark, which the
            // range-delete listener later reads.
            dateMark.element = 3600000
            val timeView = view.findViewById<TextView>(R.id.time).also {time ->
                time.text = "前后1小时"
                val tl = listOf("前后0.5小时","前后1小时","前后3小时","前后6小时","当天所有","不限时间")
                time.setOnClickListener(ClickDispatcher(tl, 2, time, dateMark))
            }

            //域名
            val domain = sql.url?.takeIf { it.isNotEmpty() }?.let {url ->
                var u = StringUtilsKt.substringAfter(url,"://")
                val s = StringUtilsKt.substringBefore(u,"/")
                // The host replaces the text after "://" only when the part before the first "/"
                // has non-whitespace characters; a null or empty url falls back to "aaaa.com".
                if(!s.isNullOrEmpty() && s.replace("\\s".toRegex(),"").replace(" ", "").isNotEmpty())
                    u = s
                u
            } ?: "aaaa.com"

            val cb_delete = view.findViewById<CompoundButton>(R.id.checkbox)
            cb_delete.text = "仅删除 $domain 相关页面"

            // The dialog is shown from the UI thread, and RangeDeleteDialogListener wires its
            // buttons with the range, record, checkbox and domain.
            ThreadUtils.runOnUiThread(ActivityInvoker(DispatchLambda(view,
                RangeDeleteDialogListener(view, timeView, dateMark, sql, cb_delete, domain, historyList)
                , 27
            ), 1))
        }

        // Also runs when the label matches no branch.
        callback.dismissPopup()
    }

}
