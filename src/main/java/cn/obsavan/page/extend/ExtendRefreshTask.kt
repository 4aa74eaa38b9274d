package cn.obsavan.page.extend

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.task.TaskLambda
import cn.obsavan.apps.App
import cn.obsavan.page.ivue.listview.ListView
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Coroutine body that FvRefreshListener launches on a pull-to-refresh of a FvExtend list: loads the
 * list again from its first page (loadPageContent clears it), then stops the refresh indicator.
 */
class ExtendRefreshTask(
    private val pageItem: PageItem,
    private val extend: FvExtend,
    private val listView: ListView,
    private val refreshLayout: SwipeRefreshLayout,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pageItem.page = 1
        extend.loadPageContent(pageItem)
        App.runOnUi(TaskLambda(refreshLayout, 19))
    }
}
