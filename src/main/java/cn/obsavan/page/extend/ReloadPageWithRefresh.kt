/*
 * Reloads a tab from scratch. It clears and redraws the list on the main thread and waits 50 ms.
 * It then loads with page 0, which gives offset 0 and skips loadPageContent's page-1 clear,
 * already done here, and finally stops the spinner.
 */
package cn.obsavan.page.extend

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.obsavan.page.ivue.listview.ListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import cn.obsavan.page.extend.PageItem

suspend fun reloadPageWithRefresh(
    pageItem: PageItem,
    fvExtend: FvExtend,
    listView: ListView,
    swipeRefresh: SwipeRefreshLayout
) {
    withContext(Dispatchers.Main) {
        listView.list.clear()
        listView.re()
    }
    delay(50L)
    pageItem.apply { page = 0 }
    fvExtend.loadPageContent(pageItem)

    withContext(Dispatchers.Main){
        swipeRefresh.setRefreshing(false)
    }
}
