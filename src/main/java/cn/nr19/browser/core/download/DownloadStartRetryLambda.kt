/*
 * Runs one task's download flow, copying each progress value into the manager's state, and then
 * restarts it while the stored state is a retryable failure, up to 8 times with a growing pause.
 * When it ends, normally or not, it drops its active-job entry and asks the manager to stop the
 * service if idle.
 */
package cn.nr19.browser.core.download

import cn.obsavan.apps.App
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach

internal class DownloadStartRetryLambda(
    private val downloader: DownloadSource,
    private val task: DownloadTask,
    private val manager: DownloadTaskManager,
    private val job: kotlin.jvm.internal.Ref.ObjectRef<kotlinx.coroutines.Job?>,
) {
    /**
     * Values are discarded here because the state updates happen in onEach upstream.
     */
    private object IgnoringCollector : kotlinx.coroutines.flow.FlowCollector<DownloadProgress> {
        override suspend fun emit(value: DownloadProgress) = Unit
    }

    suspend fun run() {
        try {
            var retryCount = 0
            downloader.startDownload(task).onEach { progress ->
                manager.updateTaskState(task.taskId, progress)
            }.collect(IgnoringCollector)
            while (true) {
                // The retry decision reads the manager's stored state, not the flow; a missing
                // entry or any non-Failed state ends the loop.
                val failedState = manager.taskState.value[task.taskId]?.state as? DownloadState.Failed ?: break
                if (!DownloadHelper.isRetryableError(failedState.cause)) {
                    break
                }
                retryCount += 1
                if (retryCount > 8) {
                    break
                }
                // Before waiting, the task is shown as in progress again, with the failed bytes
                // and the retry number in its note.
                manager.updateTaskState(
                    task.taskId,
                    DownloadProgress(
                        task = task,
                        state = DownloadState.InProgress(failedState.downloaded, failedState.total, note = App.getFormattedString(cn.obsavan.mbrowser.R.string.网络中断正在重试, retryCount))
                    )
                )
                // Retry 1 waits 3000 ms and retry 8 waits 24000 ms.
                delay(minOf(retryCount * 3000L, 30_000L))
                downloader.startDownload(task).onEach { progress ->
                    manager.updateTaskState(task.taskId, progress)
                }.collect(IgnoringCollector)
            }
        } finally {
            // The identity check keeps a newer job registered under the same taskId from being
            // removed.
            if (manager.activeJobs[task.taskId] === job.element) {
                manager.activeJobs.remove(task.taskId)
            }
            manager.stopServiceIfIdle()
        }
    }
}
