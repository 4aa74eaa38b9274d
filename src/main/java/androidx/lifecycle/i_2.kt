package androidx.lifecycle

import ad.rule.cache.AdRuleParser
import ad.rule.cache.AdRuleStore
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.nr19.jian.`object`.EON
import cn.obsavan.apps.luyou.ad.AdReg
import app.task.ActionTask
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.gecko.已装火狐扩展
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.AdFilterView
import cn.obsavan.page.extend.FileImportAction
import cn.obsavan.page.extend.PageItem
import cn.obsavan.page.home.HomeLayoutSetupView
import cn.obsavan.page.ivue.listview.ListView
import cn.wellalix.widget.listview.ListItem

/**
 * App callback (not androidx code) bound to three captured values; [kind] picks what it does
 * with the value it receives. The constructor takes them as (first, kind, second, third).
 */
class i_2(
    @JvmField val first: Any?,
    @JvmField val kind: Int,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // AdRuleStore.refresh (store, rule line, end): a rule with no identical entry in its
            // list is filed, its line is queued in label and end writes the source file. Key 0
            // rules always count as new.
            3 -> {
                val store = first as AdRuleStore
                val reg = p1 as AdReg
                val list = when (reg.w) {
                    1 -> store.wildRules
                    2 -> store.exceptRules
                    3 -> store.wildExceptRules
                    else -> store.rules
                }
                if (reg.k == 0L || list.none { AdRuleParser.isSameRule(it, reg) }) {
                    store.remove(reg)
                    store.label += "\n${second}"
                    (third as Function0<*>).invoke()
                }
            }
            // The installed Firefox add-ons for FvExtend's page of type 100 (listView, pageItem,
            // page): one row each, t2 = 100, t = add-on id, t3 = enabled, as onItemClick and
            // onItemLongClick read them.
            6 -> {
                val listView = first as ListView
                val pageItem = second as PageItem
                val list = p1 as List<*>
                App.runOnUi {
                    listView.list.clear()
                    for (e in list) {
                        val ext = e as 已装火狐扩展
                        listView.list.add(ListItem().apply {
                            t2 = 100
                            t = ext.id
                            name = ext.名称
                            msg = ext.简介
                            t3 = ext.已启用
                        })
                    }
                    ActionTask(listView, list, 19).invoke()
                    (pageItem.view as? SwipeRefreshLayout)?.isRefreshing = false
                }
            }
            // AdFilterView's menu at (x, y): row 0 opens the import choice (local file or address)
            // that FileImportAction type 0 serves.
            7 -> {
                val x = first as Float
                val y = second as Float
                val view = third as AdFilterView
                if (p1 as Int == 0) {
                    val items = arrayListOf(
                        ListItem(App.getString2(R.string.本地文件)),
                        ListItem(App.getString2(R.string.网络文件)),
                    )
                    App.withActivity(ListCardBuilder(items, 0, x, y, FileImportAction(view, 0)))
                }
            }
            // The home LOGO icon picked through HomeLayoutSetupView.showIconPicker (logo, text
            // view, setup view): stored as 路径, shown on the row and saved.
            10 -> {
                val logo = first as EON
                val path = p1 as String
                logo.put("路径", path)
                (second as TextView).text = path
                (third as HomeLayoutSetupView).updateData("LOGO", logo)
            }
        }
        return Unit
    }
}
