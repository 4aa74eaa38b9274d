package cn.obsavan.page.nv

import cn.nr19.u.view.list.list_ed.EdListView
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Coroutine body that UserAgentPage launches: fills the page's list (UserAgentPage.ininList).
 */
class DefaultUaSetupTask(
    private val page: UserAgentPage,
    private val view: EdListView,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        page.ininList(view)
    }
}
