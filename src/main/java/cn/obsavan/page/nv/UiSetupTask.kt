package cn.obsavan.page.nv

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Coroutine body that UiSetupPage launches: fills the page's list (UiSetupPage.ininList).
 */
class UiSetupTask(
    private val page: UiSetupPage,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        page.ininList()
    }
}
