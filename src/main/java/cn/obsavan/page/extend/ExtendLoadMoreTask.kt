package cn.obsavan.page.extend

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.task.TaskLambda
import cn.obsavan.apps.App
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Coroutine body that ExtendRefreshListener launches when a FvExtend list scrolls to its end: loads
 * the next chunk (page + 1) of the list, then stops the refresh indicator.
 */
class ExtendLoadMoreTask(
    private val pageItem: PageItem,
    private val extend: FvExtend,
    private val refreshLayout: SwipeRefreshLayout,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pageItem.page += 1
        extend.loadPageContent(pageItem)
        App.runOnUi(TaskLambda(refreshLayout, 19))
    }
}
