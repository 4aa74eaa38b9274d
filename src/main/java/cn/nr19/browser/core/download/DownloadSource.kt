package cn.nr19.browser.core.download

import kotlinx.coroutines.flow.Flow

/**
 * A downloader for one [下载类型]; the engine picks the source whose type matches the task's and
 * collects the progress it reports.
 */
interface DownloadSource {
    val type: 下载类型

    fun startDownload(task: DownloadTask): Flow<DownloadProgress>
}
