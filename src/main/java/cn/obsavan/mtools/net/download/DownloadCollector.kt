/*
 * Turns the download flow's events into TaskItem state and size changes, and passes each change to
 * MDownload.updateTask, which notifies listeners, saves and may start the next task.
 */
package cn.obsavan.mtools.net.download

import e6.DownloadEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将下载事件同步到任务状态
 */
class DownloadCollector(val download: MDownload, val task: TaskItem): FlowCollector<Any> {
    override suspend fun emit(value: Any){
        // A value that is not a DownloadEvent throws ClassCastException; event types not matched
        // below fall to else and are ignored.
        val event = value as DownloadEvent
        when (event) {
            is DownloadEvent.StartedEvent -> {
                task.state = 2
                download.updateTask(task)
            }

            is DownloadEvent.ErrorEvent -> {
                task.state = -1
                download.updateTask(task)
            }

            is DownloadEvent.ProgressEvent -> {
                val total = event.progress.total
                if (task.totalSize != total) {
                    task.totalSize = total
                }
                task.downloadedSize = event.progress.downloaded
                // Example: downloaded 50 of total 200 gives 50f / 200 * 100 = 25; a total of -1
                // (unknown size) gives progress -1.
                task.progress = if (total == -1L) -1 else (task.downloadedSize.toFloat() / total * 100).toInt()
                download.updateTask(task)
            }

            else -> {}
        }
    }
}
