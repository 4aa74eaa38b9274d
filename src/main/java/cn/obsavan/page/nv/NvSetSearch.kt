/*
 * Fills the page's list with KuoZhanSql records of type 5, ordered by position ascending, as
 * SearchItem rows. The refresh indicator is shown while loading, and a flag stops overlapping
 * loads; only its reset runs on the main dispatcher.
 */
package cn.obsavan.page.nv

import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.page.fv.BasePage
import cn.obsavan.toolutils.listview.ListView

import f2.RefreshLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import n5.SearchItem

import org.litepal.LitePal

class NvSetSearch protected constructor() : BasePage(null, null) {
    lateinit var listView: ListView
    lateinit var swipeRefresh: RefreshLayout

    var refreshing = false

    suspend fun loadList() {
        // A call made while a load is running returns at once; the flag clears only after every
        // item is added.
        if (refreshing) return
        refreshing = true

        swipeRefresh.setRefreshing(true)
        // Runs on the caller's dispatcher, as do the addItem calls.
        val list = LitePal.where("type=5").order("position asc")
            .find(KuoZhanSql::class.java)
        for (e in list) {
            val item = SearchItem()
            item.id = e.id.toInt()
            item.setName(e.name)
            // An empty description is replaced by a fixed placeholder text.
            item.put("msg", if (e.msg.length == 0) "无介绍" else e.msg)

            listView.addItem(item)
        }
        withContext(Dispatchers.Main) {
            swipeRefresh.setRefreshing(false)
            refreshing = false
        }
    }
}
