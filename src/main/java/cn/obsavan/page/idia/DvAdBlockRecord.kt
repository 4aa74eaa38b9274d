/*
 * Shows a dialog that lists blocked resources from resItems, each tied to the AdReg rule that
 * matched it, and lets the user delete a rule by tapping its row. resItems has to be filled before
 * the view is created, because onCreateView reads it on a background thread through
 * App.runOnNormalThread. Each row shows a source label and the rule, with the blocked URL below. A
 * confirmed delete removes the rule through AdManager and strikes through every row that has the
 * same name.
 */
package cn.obsavan.page.idia

import cn.wellalix.page.web.c.WebResItem
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import dialog.BaseDialogView
import org.litepal.LitePal

class DvAdBlockRecord: BaseDialogView() {

    /**
     * Entries without an adReg are skipped when the rows are built.
     */
    var resItems:MutableList<WebResItem> = ArrayList()

    lateinit var listView: ListView

    init {
        onCreateView = {
            listView = ListView(ctx, null)
            listView.setupGrid(R.layout.widget_lanjiejilu_item)
            listView.nAdapter?.setOnItemClickListener { _, _, i ->

                val item = listView.getItem(i) ?: return@setOnItemClickListener
                DiaUtils.showConfirmDialog(App.getString(R.string.删除)+" "+ App.getString(R.string.规则), {  x: Int ->
                    if (x == 0) {
                        // Only answer 0 deletes anything. Any other answer leaves the rule and the
                        // rows untouched.
                        AdManager.removeRule(item.obj as AdReg)
                        item.b = true
                        // Rows whose name equals the tapped row's name are marked and wrapped in
                        // del tags too. The identity check skips the tapped row, and that row is
                        // wrapped only after the loop, so the comparison still uses its unwrapped
                        // name and it is wrapped once.
                        for (l in listView.list) {
                            if (l !== item && l.name == item.name) {
                                l.b = true
                                l.name = "<del>" + l.name + "</del>"
                            }
                        }
                        item.name = "<del>" + item.name + "</del>"
                        listView.re()
                    }
                })
            }
            setView(listView)
            setTitle(App.getString(R.string.拦截记录))
            App.runOnNormalThread {
                for (res in this@DvAdBlockRecord.resItems) {
                    val listItem = ListItem()
                    val rg = res.adReg ?: continue
                    listItem.obj = rg

                    // A nonzero f is used as an AdSql id to find the label. If no record has that
                    // id, the row is dropped entirely.
                    if (rg.f != 0) {
                        val adSql = LitePal.find(AdSql::class.java, rg.f) ?: continue
                        listItem.name = "<font color=\"#008500\">"+adSql.name + "</font>  "
                    } else {
                        listItem.name = "<font color=\"#008500\">自定义规则</font>  "
                    }
                    listItem.name += " " + rg.a
                    // When the url is empty, the row shows fixed text instead of a struck-through
                    // address.
                    if (res.url != "") {
                        listItem.msg = "<del>" + res.url + "</del>"
                    } else {
                        listItem.msg = "页面元素屏蔽"
                    }
                    listView.addItem(listItem)
                }
                // The list is refreshed once, after all rows have been added.
                listView.re()
            }
        }
    }
}
