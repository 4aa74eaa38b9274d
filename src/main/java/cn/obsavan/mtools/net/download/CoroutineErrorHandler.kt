/*
 * Catches exceptions that reach a coroutine carrying this element and marks the given task item
 * failed: status becomes -1 and the message carries the exception text.
 */
package cn.obsavan.mtools.net.download

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class CoroutineErrorHandler(private val taskItem: TaskItem) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        taskItem.status = -1
        taskItem.message = "下载失败:$exception"
    }
}
