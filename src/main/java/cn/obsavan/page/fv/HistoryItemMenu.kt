/*
 * Shows the long-press action menu for a single history row and carries out the chosen action.
 * `FvHistory` builds the object and hands it to `App.withActivity`, which calls `invoke` with an
 * activity. `invoke` shows the menu list in a popup at the touch position, then matches the tapped
 * label against the strings `FvHistory` put in the list. Actions that delete records then update
 * `history`, either by removing a row, clearing the list or running `search("")` again. Range
 * deletion opens a second dialog whose time span and domain filter are closures over local
 * variables.
 */
package cn.obsavan.page.fv

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.utils.DataUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBefore
import cn.obsavan.utils.copyText
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.utils.shareText
import cn.nr19.u.view.list.list_ed.EdListView
import org.litepal.LitePal
import popup.ItemDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * `position` is the row index in `history`, and `ql` is the row's record, loaded when the long
 * press happened.
 */
internal class HistoryItemMenu(
    private val lv: EdListView,
    private val history: FvHistory,
    private val view: View,
    private val item: FListItem,
    private val position: Int,
    private val ql: HistorySql
) : (AppCompatActivity) -> Unit {
    /**
     * The popup is 150 dp wide and 405 dp plus 5 px tall. It is placed at the x position `history`
     * recorded for the touch and at the row view's y position.
     */
    override fun invoke(ctx: AppCompatActivity) {
        val dia = ItemDialog(ctx)
        dia.show(
            lv,
            DisplayUtils.dpToPx(150),
            DisplayUtils.dpToPx(405) + 5,
            this.history.downX,
            view.getY()
        )
        // Compares the tapped label with each action's label. Whichever branch runs, the popup is
        // closed at the end.
        lv.nAdapter?.setOnItemClickListener { _, _, position1 ->
            val s = lv.getItemName(position1)
            if (s == App.getString2(R.string.后台打开)) {
                // Loads the record again by id. A toast appears if it has since been deleted, and
                // the link opens only when the record's type is 2.
                var ql = LitePal.find(HistorySql::class.java, item.id)
                if (ql == null) {
                    DiaUtils.showToast(App.getString2(R.string.空数据))
                } else {
                    if (ql.type == 2) {
                        UrlRouter.openLink(ql.url, "", true, true, false, false, 0)
                    }
                }
            } else if (s == "新标签打开") {
                // Works like the branch above, except that the fourth argument to `openLink` is
                // false.
                var ql = LitePal.find(HistorySql::class.java, item.id)
                if (ql == null) {
                    DiaUtils.showToast(App.getString2(R.string.空数据))
                } else {
                    if (ql.type == 2) {
                        UrlRouter.openLink(ql.url, "", true, false, false, false, 0)
                    }
                }
            } else if (s == App.getString2(R.string.添加书签)) {
                DataUtils.addWebBookmarkToRoot(
                    lv.getItemName(position), item.name, item.url
                ) { q: Bookmark? ->
                    if (q != null) {
                        App.toastRes(R.string.已添加到书签)
                    }
                }
            } else if (s == App.getString2(R.string.添加到主页)) {
                val l = LitePal.where(
                    "name=? and url=? and type=" + item.datatype, item.name, item.url
                ).find(
                    HomeItemSql::class.java
                )
                if (l.size == 0) {
                    ExtendUtils.saveHomeItem(item.name, item.url, item.img)
                }
                App.toast("已添加到主页")
            } else if (s == App.getString2(R.string.复制链接)) {
                copyText(
                    App.getContext(), item.url
                )
                App.toastRes(R.string.已复制文本)
            } else if (s == App.getString2(R.string.分享)) {
                shareText(App.getContext(), item.url)
            } else if (s == App.getString2(R.string.删除)) {
                // Deletes the record from the database first, then removes its row from the list
                // by index.
                ql.delete()
                history.removeItem(position)
            } else if (s == App.getString2(R.string.删除所有)) {
                // Clears the table and the list only when the confirm callback passes 0.
                DiaUtils.showConfirmDialog(App.getString2(R.string.清空数据确认)) {
                    if (it == 0) {
                        LitePal.deleteAll(HistorySql::class.java)
                        history.clear()
                    }
                }
            } else if (s == "范围删除") {
                val v = View.inflate(history.context, R.layout.fv_history_rangedelete, null)

                val name = ql.name
                val time = ql.time
                val date = SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(Date(time))
                val ss = "$name\n时间：$date"
                v.findViewById<TextView>(R.id.ttName).text = ss

                // Starts at 1 hour, matching the "前后1小时" label shown below. An option picked later
                // overwrites both the label and this value.
                var delTime = 3600000 // 默认前后一小时
                val timeText = v.findViewById<TextView>(R.id.time)
                timeText.text = "前后1小时"

                val timeMap = listOf("前后0.5小时", "前后1小时", "前后3小时", "前后6小时", "当天所有", "不限时间")

                timeText.setOnClickListener {
                    DiaUtils.singleSelectionDialog(timeMap, -1) { selectedIndex ->
                        timeText.text = timeMap[selectedIndex]
                        // Selections 0 to 3 set a half-width in milliseconds, for example 3 × 60 ×
                        // 60 × 1000 = 10,800,000. Selection 4 sets -1 and selection 5 sets 0;
                        // these are flags, not spans.
                        delTime = when (selectedIndex) {
                            0 -> 30 * 60 * 1000
                            1 -> 60 * 60 * 1000
                            2 -> 3 * 60 * 60 * 1000
                            3 -> 6 * 60 * 60 * 1000
                            4 -> -1 // 标记为当天所有
                            5 -> 0  // 标记为不限时间
                            else -> 0
                        }
                    }
                }

                // 取链接的域名部分，取不到时退回协议之后的全部内容
                var domain: String? = null
                val url = ql.url
                if (!url.isNullOrEmpty()) {
                    val afterScheme = substringAfter(url, "://")
                    domain = substringBefore(afterScheme, "/")
                    if (domain.isNullOrEmpty() || domain.replace(Regex("\\s"), "").replace(" ", "").isEmpty()) {
                        domain = afterScheme
                    }
                }

                val finalDomain = domain ?: "aaaa.com"
                // The domain filter is a substring check, so any URL containing the domain text
                // anywhere gets deleted.
                val checkBox = v.findViewById<CheckBox>(R.id.checkbox).apply {
                    text = "仅删除 $finalDomain 相关页面"
                }

                cn.obsavan.toolutils.utils.DiaUtils.showView(v) { dialogMain, _ ->
                    val btn0 = v.findViewById<View>(R.id.btn0)
                    val btn1 = v.findViewById<View>(R.id.btn1)
                    btn0.setOnClickListener {
                        if (timeText.text.isEmpty()) {
                            DiaUtils.showToast("未选择时间范围")
                        } else {
                            DiaUtils.showConfirmDialog("删除不可逆，是否确认删除范围内所有记录") { dialogAsk ->
                                if (dialogAsk == 0) {
                                    dialogMain.dismiss()

                                    // 处理时间范围
                                    val (startTime, endTime) = when {
                                        delTime == 0 -> 0L to 0L // 不限时间
                                        // Whole day: the raw zone offset is added, integer division
                                        // floors to midnight, then the offset is subtracted, giving
                                        // the local midnight. The window spans
                                        // 86,400,000 ms minus 1.
                                        delTime == -1 -> {
                                            val tz = TimeZone.getDefault()
                                            val dayStart = (ql.time + tz.rawOffset) / 86400000 * 86400000 - tz.rawOffset
                                            dayStart to dayStart + 86400000L - 1
                                        }
                                        else -> ql.time - delTime to ql.time + delTime
                                    }

                                    // 执行删除
                                    val records = if(startTime == 0L) {
                                        LitePal.select("id", "url").find(HistorySql::class.java)
                                    } else LitePal.select("id", "url").where("time > $startTime and time < $endTime").find(HistorySql::class.java)

                                    // Each record is deleted on its own. With the box ticked,
                                    // records whose URL lacks the domain are skipped.
                                    records.forEach {
                                        if (checkBox.isChecked) {
                                            if (it.url.contains(finalDomain)) {
                                                it.delete()
                                            }
                                        } else {
                                            it.delete()
                                        }
                                    }
                                    // Reloads the whole list without a filter, so the view shows
                                    // what is left after the delete.
                                    history.search("")
                                    // 刷新页面状态
                                }
                            }
                        }
                    }
                    btn1.setOnClickListener { dialogMain.dismiss() }
                }
            }
            dia.dismiss()
        }
    }
}
