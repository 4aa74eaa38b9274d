/*
 * Loads the next slice of a tab after a 50 ms pause. The page is advanced first, so page 1 becomes
 * 2 and 20 rows are skipped; the spinner then stops on the main thread.
 */
package cn.obsavan.page.extend

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import cn.obsavan.page.extend.PageItem

suspend fun loadPageWithRefresh(
    pageItem: PageItem,
    fvExtend: FvExtend,
    swipeRefresh: SwipeRefreshLayout
) {
    delay(50L)
    pageItem.apply { page = page+1 }
    fvExtend.loadPageContent(pageItem)

    withContext(Dispatchers.Main){
        swipeRefresh.setRefreshing(false)
    }
}
