/*
 * Fills the list with stored extension records of type 5 in ascending position order. Each record
 * becomes a DataItem that carries the record id as its type, the name, and a "msg" description.
 * The refreshing flag and the swipe spinner are both set at the start and cleared together on the
 * main dispatcher at the end.
 */
package cn.obsavan.page.nv

import android.content.Context
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.list.DataItem
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.page.extend.HeadDialogView
import cn.obsavan.toolutils.listview.ListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.litepal.LitePal

class SearchEngineLoader protected constructor(context: Context) : HeadDialogView(context, null) {
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var listView: ListView

    var refreshing = false

    suspend fun loadSearchEngines() {
        // A load already in progress makes a second call return at once without touching the list.
        if (refreshing) return
        refreshing = true
        swipeRefresh.isRefreshing = true

        val sql = LitePal.where("type=5").order("position asc").find(KuoZhanSql::class.java)

        listView.clearItems()
        for (i in sql) {
            val d = DataItem()
            d.type = i.id.toInt()
            d.setName(i.name)
            val sign = i.sign
            // Built-in search engines are recognised by their signature
            val isBuiltIn = when {
                // Blank or null signs are never built-in; only the two fixed sign values below
                // mark the default engine, which gets the fixed notice instead of its own msg.
                sign.isNullOrBlank() -> false
                sign == "93b8c5ebdce8cd94fc47f2b9b84c5620" ||
                        sign == "93b8c5ebce8cd94fc47f2b9b84c5620" -> true
                else -> false
            }
            // A record whose msg is empty gets a placeholder text instead.
            val msg = if (isBuiltIn) {
                "系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。"
            } else if (i.msg.isEmpty()) {
                "无介绍"
            } else {
                i.msg
            }
            d.putValue("msg",msg)
            listView.addItem(d)
        }
        // Clearing the flag here is what lets the next call start a new load.
        withContext(Dispatchers.Main){
            swipeRefresh.isRefreshing = false
            refreshing = false
        }
    }
}
