/*
 * Runs one download inside a channel-backed event producer. A child coroutine on the IO dispatcher
 * picks the M3U8 or plain-file path and sends an Error event when an exception escapes. It closes
 * the channel whether it succeeds or fails. awaitClose keeps the producer suspended until that
 * close.
 */
package cn.obsavan.mtools.net.download

import event.DownloadEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal suspend fun ProducerScope<DownloadEvent>.startBlock(taskItem: TaskItem, task: MDownTask) {
    val flow = this
    launch(Dispatchers.IO + CoroutineErrorHandler(taskItem)) {
        try {
            if (taskItem.isM3u8) {
                task.downloadM3u8(taskItem, flow)
            } else {
                withContext(Dispatchers.IO) {
                    task.downloadFile(taskItem, flow)
                }
            }
        } catch (e: Exception) {
            // Cancellation is swallowed rather than reported as an Error event.
            if (e !is CancellationException) {
                flow.trySend(DownloadEvent.Error(taskItem.id, e))
            }
        } finally {
            flow.close()
        }
    }
    awaitClose {}
}
