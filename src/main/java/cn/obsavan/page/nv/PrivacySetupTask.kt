package cn.obsavan.page.nv

import cn.nr19.u.view.list.list_ed.EdListView
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Coroutine body that PrivacyPage launches: fills the page's list (PrivacyPage.ininList).
 */
class PrivacySetupTask(
    private val page: PrivacyPage,
    private val view: EdListView,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        page.ininList(view)
    }
}
