package cn.nr19.browser.core.download.impl

import cn.nr19.browser.core.download.DownloadFile
import cn.nr19.browser.core.download.DownloadProgress
import cn.nr19.browser.core.download.DownloadSegment
import cn.nr19.browser.core.download.DownloadState
import cn.nr19.browser.core.download.DownloadTask
import cn.nr19.browser.core.download.MultipartStore
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentLength
import io.ktor.http.isSuccess
import io.ktor.utils.io.readAvailable
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.ensureActive
import okio.Path
import kotlin.time.TimeSource

/**
 * Handles the response of one HTTP attempt for a task: it resumes from resumeStart or starts at
 * zero, and it reports the outcome of a 416 reply through result.
 */
internal class HttpDownloadOnceBody(
    private val downloader: HttpDownloader,
    private val knownTotalSize: Long,
    private val task: DownloadTask,
    private val result: Ref.ObjectRef<单次结果>,
    private val resumeStart: Long,
    private val file: DownloadFile,
    private val channel: SendChannel<DownloadProgress>,
    private val partsIndex: Path,
) {
    /**
     * Works through the response in order: the 416 check, the status check, picking the offset and
     * expected size, truncating the file, streaming the body, then final checks. Failures are
     * thrown with error(), and each failure path saves the parts index first.
     */
    suspend operator fun invoke(response: HttpResponse) {
                // 416：本地已下载部分可能已是完整文件
                if (response.status == HttpStatusCode.RequestedRangeNotSatisfiable) {
                    // Takes the total from Content-Range first, then from knownTotalSize. Only
                    // when both are missing does it call probeFileInfo, which is a further
                    // request.
                    val totalHint = downloader.parseContentLength(response.headers["Content-Range"])
                        ?: knownTotalSize.takeIf { it > 0 }
                        ?: downloader.probeFileInfo(task).contentLength.takeIf { it > 0 }
                    // For example, with resumeStart 1000 and a total of 1000, the local bytes
                    // already cover the file, so it counts as done. A sparse file is never treated
                    // as complete here.
                    if (resumeStart > 0 && totalHint != null && resumeStart >= totalHint && !file.isSparse()) {
                        file.markComplete()
                        channel.send(DownloadProgress(task, DownloadState.Completed(file.uri)))
                        result.element = 单次结果.完成
                    } else {
                        // The local bytes do not match a known total, so the caller is told the
                        // leftover data is invalid instead of getting a thrown error.
                        result.element = 单次结果.残留无效
                    }
                    return
                }

                if (!response.status.isSuccess()) {
                    error("HTTP ${response.status.value}")
                }

                // A resume counts only with 206. A 200 reply would resend the body from byte 0, so
                // the code throws instead of writing it over the bytes already on disk.
                val resumedFromOffset = if (resumeStart > 0 && response.status == HttpStatusCode.PartialContent) {
                    resumeStart
                } else {
                    if (resumeStart > 0) {
                        error("续传未获得 HTTP 206（实际 ${response.status.value}），已保留已下载文件")
                    }
                    0L
                }
                val contentLength = response.contentLength() ?: -1L
                // For example, resuming at 1000 with Content-Length 500 gives 1500. With no
                // length, it falls back to the Content-Range total or knownTotalSize, and -1 means
                // the size is unknown.
                val totalBytes = if (contentLength > 0) resumedFromOffset + contentLength else -1L
                val expectedSize = if (totalBytes > 0) totalBytes else {
                    downloader.parseContentLength(response.headers["Content-Range"])
                        ?: knownTotalSize.takeIf { it > 0 }
                        ?: -1L
                }
                var totalDownloaded = resumedFromOffset
                val startMark = TimeSource.Monotonic.markNow()
                var lastProgressBytes = totalDownloaded
                var lastProgressAt = startMark.elapsedNow()
                var lastPersistAt = startMark.elapsedNow()
                // The parts index is written only when the size is known. runCatching swallows any
                // failure to save it, so the download goes on.
                if (expectedSize > 0) {
                    runCatching {
                        MultipartStore.savePartsIndex(
                            partsIndex,
                            expectedSize,
                            singleSegmentList(expectedSize, totalDownloaded),
                        )
                    }
                }
                // The first progress event carries speed 0, so the resumed offset is reported
                // before any bytes arrive.
                channel.send(
                    DownloadProgress(
                        task,
                        DownloadState.InProgress(
                            downloaded = totalDownloaded,
                            total = expectedSize,
                            speed = 0L,
                        ),
                    ),
                )

                // When resuming, bytes past the offset are cut off so no stale tail stays after
                // the new data. A fresh start clears the file.
                if (resumedFromOffset > 0) {
                    if (file.size > resumedFromOffset) {
                        file.truncate(resumedFromOffset)
                    }
                } else {
                    file.truncate(0L)
                }

                val byteChannel = response.bodyAsChannel()
                val buffer = ByteArray(524288)
                while (!byteChannel.isClosedForRead) {
                    // Checking for cancellation before each read lets a cancelled coroutine stop
                    // between buffer fills.
                    coroutineContext.ensureActive()
                    val n = byteChannel.readAvailable(buffer, 0, buffer.size)
                    if (n <= 0) break
                    // The write goes to the absolute offset totalDownloaded, so the resumed data
                    // follows the bytes already kept.
                    file.writeAt(totalDownloaded, buffer, n)
                    totalDownloaded += n

                    val now = startMark.elapsedNow()
                    val dt = now - lastProgressAt
                    // Speed counts only the bytes since the last report. For example, 1,048,576
                    // bytes in 500 ms gives 2,097,152 B/s. coerceAtLeast(1) keeps the divisor
                    // above zero.
                    if (dt >= HttpDownloader.PROGRESS_INTERVAL) {
                        // 按上次上报以来的字节数计算速度
                        val segmentElapsed = (totalDownloaded - lastProgressBytes).toDouble() /
                            (dt.inWholeMilliseconds.coerceAtLeast(1) / 1000.0)
                        channel.send(
                            DownloadProgress(
                                task,
                                DownloadState.InProgress(
                                    downloaded = totalDownloaded,
                                    total = expectedSize,
                                    speed = segmentElapsed.toLong(),
                                ),
                            ),
                        )
                        lastProgressAt = now
                        lastProgressBytes = totalDownloaded
                    }

                    // Saving the index is throttled separately by PERSIST_INTERVAL, so a crash
                    // loses at most about that much recorded progress.
                    if (expectedSize > 0 && now - lastPersistAt >= HttpDownloader.PERSIST_INTERVAL) {
                        runCatching {
                            MultipartStore.savePartsIndex(
                                partsIndex,
                                expectedSize,
                                singleSegmentList(expectedSize, totalDownloaded),
                            )
                        }
                        lastPersistAt = now
                    }
                }

                // The stream ended early. Recording totalDownloaded first lets a later attempt
                // resume from that point before the failure is thrown.
                if (expectedSize > 0 && totalDownloaded < expectedSize) {
                    runCatching {
                        MultipartStore.savePartsIndex(
                            partsIndex,
                            expectedSize,
                            singleSegmentList(expectedSize, totalDownloaded),
                        )
                    }
                    error("下载不完整: $totalDownloaded/$expectedSize")
                }

                // This checks the real size on disk, not the byte counter, so a file whose write
                // did not reach the expected size is caught.
                val fileSize = file.size
                if (fileSize > 0L) {
                    if (expectedSize > 0 && fileSize < expectedSize) {
                        runCatching {
                            MultipartStore.savePartsIndex(
                                partsIndex,
                                expectedSize,
                                singleSegmentList(expectedSize, totalDownloaded),
                            )
                        }
                        error("落盘不完整: $fileSize/$expectedSize")
                    }
                    runCatching {
                        // The index is no longer needed once the file is whole. A failure to
                        // delete it is ignored.
                        HttpDownloader.fileSystem.delete(partsIndex)
                    }
                    // The server-supplied name is used only when the task has no display name. A
                    // failed rename still leaves the download completed.
                    if (task.displayName == null) {
                        val name = downloader.parseFileName(response)
                        if (name != null && name != file.name) {
                            runCatching {
                                file.rename(name)
                            }
                        }
                    }
                    file.markComplete()
                    channel.send(DownloadProgress(task, DownloadState.Completed(file.uri)))
                } else {
                    error("下载文件为空")
                }
    }

    /**
     * Builds one segment that covers the whole file, with written as its progress. A non-positive
     * length would give an open end of Long.MAX_VALUE - 1, but every call here passes a positive
     * length.
     */
    private fun singleSegmentList(length: Long, written: Long): List<DownloadSegment> = listOf(
        DownloadSegment(
            start = 0L,
            end = if (length > 0) length - 1 else Long.MAX_VALUE - 1,
            downloaded = written,
        ),
    )
}
