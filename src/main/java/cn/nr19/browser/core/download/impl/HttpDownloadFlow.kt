/*
 * Drives one HTTP download and emits its progress as DownloadProgress values. It names and opens
 * the output sink, then checks any saved segment metadata or partial file against the server's
 * probed length. It then picks either a single ranged transfer or a multi-segment transfer. Saved
 * parts take priority; without them, only the size of a non-sparse file is trusted as a resume
 * offset. A failed segmented run falls back to one ranged transfer, errors other than cancellation
 * become a Failed state, and the sink is closed on every exit from the try.
 */
package cn.nr19.browser.core.download.impl

import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.nr19.browser.core.download.DownloadFiles
import cn.nr19.browser.core.download.DownloadProgress
import cn.nr19.browser.core.download.DownloadState
import cn.nr19.browser.core.download.DownloadTask
import cn.nr19.browser.core.download.MultipartStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ProducerScope

/**
 * 核心下载编排：创建目标 → 取本地续传点 → 决定单连接还是分段 → 驱动下载。
 */
internal suspend fun ProducerScope<DownloadProgress>.runDownload(task: DownloadTask, http: HttpDownloader) {
    // Waiting is emitted before any file or network work starts.
    send(DownloadProgress(task, DownloadState.Waiting))

    val finalFileName = task.fileName ?: run {
        val cleanUrl = task.url.substringBefore('?').substringBefore('#')
        DownloadFiles.sanitizeFileName(cleanUrl.substringAfterLast('/', cleanUrl)).ifBlank { null } ?: "download"
    }
    // A null sink throws here, before the try block, so it is never reported as Failed.
    val output = DownloadFiles.createSink(task, finalFileName)!!
    var currentTask = output.withDownloadUri(task)
    try {
        val partsFile = MultipartStore.getPartsFile(currentTask.taskId)
        var parts = if (currentTask.resumable) MultipartStore.loadParts(partsFile) else null
        var localResume = 0L

        if (parts != null) {
            val residualLen = output.size
            // Metadata that claims downloaded bytes while the file is empty is dropped, and the
            // resume offset stays 0.
            val hasRealData = parts.segments.any { it.downloaded > 0L }
            if (hasRealData && residualLen <= 0L) {
                runCatching { HttpDownloader.fileSystem.delete(partsFile, false) }
                parts = null
            } else {
                localResume = parts.downloadedSize
            }
        } else if (currentTask.resumable) {
            // 无有效分段元数据：只信任文件体积，不信任临时元数据文本。
            if (runCatching { HttpDownloader.fileSystem.exists(partsFile) }.getOrDefault(false)) {
                runCatching { HttpDownloader.fileSystem.delete(partsFile, false) }
            }
            localResume = output.size
            // A sparse file can report a size without holding that data, so its length is not used
            // as an offset.
            if (localResume <= 0L || output.isSparse()) localResume = 0L
        }

        val fileInfo = http.probeFileInfo(currentTask)

        // If the server reports a length that differs from the saved total, the file and metadata
        // describe another resource and are discarded.
        if (parts != null && fileInfo.contentLength > 0L)
            if (parts.totalSize != fileInfo.contentLength) {
                output.deleteFile()
                runCatching { HttpDownloader.fileSystem.delete(partsFile) }
                parts = null
                localResume = 0L
            }

        // The probed length wins, then the saved total; -1 marks an unknown size.
        val knownTotalSize = if (fileInfo.contentLength > 0L) fileInfo.contentLength else parts?.totalSize ?: -1L

        // 本地已完整则直接完成
        if (parts == null && localResume > 0 && knownTotalSize > 0 && localResume >= knownTotalSize)
            // A sparse file that only looks complete is fetched again from byte 0 instead of being
            // marked complete.
            if (output.isSparse())
                localResume = 0L
            else {
                output.markComplete()
                send(DownloadProgress(currentTask, DownloadState.Completed(output.uri)))
                return
            }



        // 分段文件说明此前已走分段下载：全部区间完成后只做收尾，不开新连接
        if (parts != null && parts.segments.isNotEmpty() && parts.segments.all { it.downloaded >= it.length() }) {
            runCatching { HttpDownloader.fileSystem.delete(partsFile) }
            output.markComplete()
            send(DownloadProgress(currentTask, DownloadState.Completed(output.uri)))
            return
        }

        // ---- 决定连接数 ----
        val connections = when {
            // 已有分段文件：沿用原分段数
            parts != null -> parts.segments.size.coerceAtLeast(1)

            // 续传会禁用分段，必须保留为单连接
            currentTask.resumable && localResume > 0 -> 1

            // 按设置与文件大小计算（2MB / 10MB / 50MB 分档）
            else -> {
                val gestureSearchSwitch = AppSettings.gestureSearchSwitch
                val setVal = SetupPrefs.getSetupInt(1, "downloadThreadSize");
                // Worked cases: a 30 MB file with setting 1 gets 4 connections, a setting of 12 is
                // clamped to 8, and anything under 2 MB gets 1.
                if (knownTotalSize > 0L && knownTotalSize >= 2097152L) {
                    if (setVal <= 1) when {
                        knownTotalSize < 10485760L -> 2
                        knownTotalSize < 52428800L -> 4
                        else -> 6
                    }
                    else setVal.coerceIn(2, 8)
                }
                else 1
            }
        }

        // Saved parts force the segmented path even when acceptRanges is false.
        val useMulti = if (parts == null)
            connections > 1 && fileInfo.acceptRanges && knownTotalSize >= 2097152L && localResume == 0L
        else true

        // An unknown total always takes the single-connection path.
        if (!useMulti || knownTotalSize <= 0) {
            val code = http.downloadRange(this, currentTask, output, localResume, knownTotalSize)
            // On 残留无效, a non-sparse, non-empty resumed file is kept and an error is raised;
            // otherwise the file and metadata are cleared and the transfer restarts from 0.
            if (code == 单次结果.残留无效) {
                if (localResume > 0 && !output.isSparse() && output.size > 0)
                    throw IllegalStateException("续传 Range 不被接受，已保留已下载文件")
                output.deleteFile()
                runCatching { HttpDownloader.fileSystem.delete(partsFile) }
                http.downloadRange(
                    this,
                    currentTask,
                    output,
                    0L,
                    knownTotalSize
                )
            }
            return
        }
        try {
            http.downloadSegments(
                this,
                currentTask,
                output,
                knownTotalSize,
                connections,
                parts?.segments
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The fallback resumes from the first segment's progress only, clamped to the total,
            // and the file is truncated there so that other segments' bytes are discarded.
            val currentParts = MultipartStore.loadParts(partsFile)
            val resumePos = (currentParts?.segments?.firstOrNull()?.downloaded ?: 0L).coerceIn(
                0L,
                knownTotalSize
            )
            output.truncate(resumePos)
            runCatching { HttpDownloader.fileSystem.delete(partsFile, false) }
            val code = http.downloadRange(
                this,
                currentTask,
                output,
                resumePos,
                knownTotalSize
            )
            // If the fallback also returns 残留无效, the original segmented error is rethrown and
            // reported as Failed.
            if (code == 单次结果.残留无效) throw e
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of reporting Failed.
        throw e
    } catch (e: Throwable) {
        send(DownloadProgress(currentTask, DownloadState.Failed(e, 0L, -1L)))
    } finally {
        output.close()
    }
}
