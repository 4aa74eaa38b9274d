/*
 * One click listener class serves several screens: mode picks the branch, and each branch casts
 * host to the type it needs, so a mode paired with the wrong host throws ClassCastException. Mode
 * 0 checks every stored extension for updates in parallel and reports progress. Mode 1 toggles a
 * card section. Modes 2 and 3 open a popup menu at the clicked view's screen position. Any other
 * mode dismisses a Dialog host.
 */
package cn.obsavan.page.extend

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import app.dispatch.ActionCallback
import app.files.ViewHelper
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.mbrowser.R
import cn.wellalix.widget.listview.ListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.litepal.LitePal

//? 多个按钮共用的点击监听，按 mode 分派
class ExtendClickListener(
    val host: KeyEvent.Callback,
    val mode: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val h = host as ExtendShopView.CheckUpdateView
                // The checking flag blocks overlapping runs until the last extension has reported
                // back.
                if (h.checking) { App.toast("正在检测中"); return }
                h.checking = true
                val lv = h.listView
                lv.list.clear()
                lv.re()
                // Only these columns are loaded, so other fields of each record keep their default
                // values.
                val list = LitePal.select("id", "img", "name", "version", "sign", "upUrl", "type")
                    .find(KuoZhanSql::class.java)
                val size = list.size
                // Progress starts at 0 of the total before any coroutine runs.
                h.onProgress(0, size)
                // 每个扩展各启动一个协程，完成数累计后回报进度
                var index = 0
                for (item in list) {
                    // GlobalScope jobs aren't tied to the view's lifecycle and run on
                    // Dispatchers.Default unless they switch context.
                    GlobalScope.launch {
                        // A blank upUrl counts as checked; otherwise the served JSON adds a row when its
                        // version is higher than the stored one. Fetch and JSON errors still count.
                        if (item.upUrl.trim().isNotEmpty()) {
                            try {
                                val html = NetRequestUtils.fetchHtml(0, item.upUrl)
                                if (html != null) {
                                    val json = JSONObject(html)
                                    // For example, a stored version 3 and a served version 4 add a
                                    // row, while a served 3 or lower adds nothing.
                                    if (item.version < json.getInt("version")) {
                                        val row = ExtendShopView.CheckUpdateView.buildItemData(json, item)
                                        withContext(Dispatchers.Main) { lv.addItem(row) }
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // The counter is only changed on the main thread, so the coroutines can't
                        // race on it; with 5 extensions, the fifth completion reports 5/5 and
                        // clears checking.
                        withContext(Dispatchers.Main) {
                            index++
                            h.onProgress(index, size)
                            if (index == size) h.checking = false
                        }
                    }
                }
            }

            1 -> {
                val act = host as BackupPage.BookmarkCard
                ViewHelper.toggleVisibility(v, act.findViewById(R.id.frameView))
            }

            2 -> {
                val h = host as FavoritePage
                // The menu opens only outside bookmark edit mode and only on the first page.
                if (h.listBookmark.editMode || h.curPageIndex != 0) return
                // The menu is anchored at the button's on-screen coordinates.
                val x = ViewHelper.getScreenX(v)
                val y = ViewHelper.getScreenY(v)
                val callback = ActionCallback(h, 19)
                val ms = arrayOf(
                    App.getString2(R.string.新建文件夹),
                    App.getString2(R.string.创建书签),
                    App.getString2(R.string.导出书签),
                    App.getString2(R.string.导入书签),
                    App.getString2(R.string.排序批量编辑),
                    App.getString2(R.string.私密空间),
                )
                val list = ArrayList<Any>()
                var i = 0
                // One menu row per label, in this order.
                while (i < ms.size) { list.add(ListItem(ms[i])); i++ }
                App.withActivity(ListCardBuilder(list, 0, x, y, callback))
            }

            3 -> {
                val h = host as AdFilterView
                val x = ViewHelper.getScreenX(v)
                val y = ViewHelper.getScreenY(v)
                // The click handler for this two-item menu is built from the same coordinates and
                // the filter view.
                val callback = androidx.lifecycle.i_2(x, 7, y, h)
                val ms = arrayOf(
                    App.getString2(R.string.导入规则文件),
                    App.getString2(R.string.使用帮助),
                )
                val list = ArrayList<Any>()
                var i = 0
                // One menu row per label, as in the six-item menu above.
                while (i < ms.size) { list.add(ListItem(ms[i])); i++ }
                App.withActivity(ListCardBuilder(list, 0, x, y, callback))
            }

            else -> {
                // host 为对话框时关闭
                (host as Dialog).dismiss()
            }
        }
    }
}
