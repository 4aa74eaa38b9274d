/*
 * Probes a URL for its size and byte-range support, then either fetches the file as several byte
 * ranges in parallel or streams it with one GET, sending progress into a channel flow.
 * startDownload only hands its producer scope and this downloader to runDownload. During a
 * segmented download the workers update the DownloadSegment objects in place, and those same
 * objects are written through MultipartStore to the task's parts file so a later run can resume.
 * On success the parts file is deleted, the file is marked complete and a Completed state is sent.
 * On failure the segments are saved again.
 */
package cn.nr19.browser.core.download.impl

import cn.nr19.browser.core.download.DownloadProgress
import cn.nr19.browser.core.download.DownloadSegment
import cn.nr19.browser.core.download.DownloadSource
import cn.nr19.browser.core.download.DownloadState
import cn.nr19.browser.core.download.DownloadTask
import cn.nr19.browser.core.download.DownloadFile
import cn.nr19.browser.core.download.MultipartStore
import cn.nr19.browser.core.download.下载类型
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentDisposition
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentLength
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readAvailable
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref
import okio.FileSystem
import java.util.concurrent.atomic.AtomicLong

/**
 * 基于 Ktor 的 HTTP 下载器。
 *
 * - 先用 HEAD 请求探测文件大小与 Range 支持，不足时再用 GET Range: bytes=0-0 探测
 * - 支持 Range 且大小已知时分段并行下载，并定期保存分段进度以便断点续传
 * - 否则降级为单线程下载
 *
 * 实现 [DownloadSource] 以便与其它下载源统一管理。
 */
class HttpDownloader(
    internal val client: HttpClient
) : DownloadSource {

    /** 下载器类型 */
    private val protocol: 下载类型 = 下载类型.HTTP

    /**
     * Always reports HTTP, taken from the fixed protocol field.
     */
    override val type: 下载类型
        get() = protocol

    /**
     * 启动下载任务。
     *
     * @param task 下载任务（URL、请求头、保存路径、文件名等）
     * @return 进度状态的 Flow，可被收集器逐次消费
     */
    override fun startDownload(
        task: DownloadTask,
    ): Flow<DownloadProgress> = channelFlow {
        // 探测、续传、分段或单连接下载都在 runDownload（HttpDownloadFlow.kt）中完成
        runDownload(task, this@HttpDownloader)
    }

    /**
     * 单次 GET 请求，从 [rangeStart] 开始下载到文件末尾。
     *
     * @param channel 进度通道
     * @param task 下载任务
     * @param file 目标文件
     * @param rangeStart 起始字节偏移，大于 0 时带上 Range 请求头
     * @param total 文件总大小（未知时为 -1）
     * @return 单次请求的结果
     */
    internal suspend fun downloadRange(
        channel: ProducerScope<DownloadProgress>,
        task: DownloadTask,
        file: DownloadFile,
        rangeStart: Long,
        total: Long,
    ): 单次结果 {
        // A mutable holder is passed to HttpDownloadOnceBody so the response handler can replace
        // it. It starts as 完成, and whatever it holds once execute returns becomes the return
        // value.
        val result = Ref.ObjectRef<单次结果>().apply { element = 单次结果.完成 }
        val indexPath = MultipartStore.getPartsFile(task.taskId)

        val requestBuilder = HttpRequestBuilder().apply {
            url(task.url)
            headers {
                // Asking for identity encoding keeps byte counts and Range offsets tied to the
                // stored file bytes rather than to a compressed stream.
                append(HttpHeaders.AcceptEncoding, "identity")
                // Task headers with blank keys are skipped. The others are appended after
                // Accept-Encoding, so a task header with that name adds a second value.
                task.headers.forEach { (key, value) -> if (key.isNotBlank()) append(key, value) }
            }
            // With rangeStart 0 no Range header is sent, so the server returns the whole body from
            // byte 0.
            if (rangeStart > 0) {
                // 在已完成部分的基础上续传
                header(HttpHeaders.Range, "bytes=$rangeStart-")
            }
            method = HttpMethod.Get
        }

        // 响应的处理（416、206 校验、写入、进度与落盘检查）见 HttpDownloadOnceBody
        HttpStatement(requestBuilder, client).execute { resp ->
            HttpDownloadOnceBody(this, total, task, result, rangeStart, file, channel, indexPath)(resp)
        }
        return result.element
    }

    /**
     * 读完并丢弃响应体，读取中的异常被忽略。
     */
    private suspend fun discardBody(body: ByteReadChannel) {
        // Any read failure is swallowed. A read of zero or fewer bytes ends the loop even if the
        // channel is not yet closed.
        runCatching {
            val buffer = ByteArray(256)
            while (!body.isClosedForRead) {
                if (body.readAvailable(buffer, 0, buffer.size) <= 0) break
            }
        }
    }

    /**
     * 分段并行下载。
     *
     * @param channel 进度通道
     * @param task 下载任务
     * @param file 目标文件
     * @param total 文件总大小
     * @param threads 线程数，小于 1 时按 1 处理
     * @param savedSegments 已保存的分段（用于断点续传，为空时按线程数均分）
     */
    internal suspend fun downloadSegments(
        channel: ProducerScope<DownloadProgress>,
        task: DownloadTask,
        file: DownloadFile,
        total: Long,
        threads: Int,
        savedSegments: List<DownloadSegment>?,
    ) {
        val indexPath = MultipartStore.getPartsFile(task.taskId)
        // Non-empty saved segments are reused as they are. Otherwise the range is split fresh. For
        // total 10 and threads 3: base 3, remainder 1, giving segments 0–3, 4–6 and 7–9 (ends
        // inclusive).
        val segments = savedSegments?.takeIf { it.isNotEmpty() } ?: run {
            // 将总大小均分，余数分给前几段
            val count = threads.coerceAtLeast(1)
            val base = total / count
            // The remainder is always below count, so it fits in an Int.
            val remainder = (total % count).toInt()
            val list = ArrayList<DownloadSegment>(count)
            var start = 0L
            for (index in 0 until count) {
                val end = (if (index < remainder) 1 else 0) + base + start
                list.add(DownloadSegment(start, end - 1, 0L))
                start = end
            }
            list
        }

        // Starts from progress already saved, so resumed runs report cumulative bytes. minOf keeps
        // a segment that read past its end from counting more than its length.
        val downloaded = AtomicLong(segments.sumOf { minOf(it.downloaded, it.length()) })
        val startMark = TimeSource.Monotonic.markNow()
        // lastBytes and lastEmit remember the previous emission, so each speed covers only the
        // bytes since then.
        var lastBytes = downloaded.get()
        var lastEmit = startMark.elapsedNow()
        val mutex = Mutex()
        var lastPersist = startMark

        // 按间隔发送进度（附带速度），force 为 true 时忽略间隔
        suspend fun emitProgress(force: Boolean) {
            val current = downloaded.get()
            val now = startMark.elapsedNow()
            val interval = now - lastEmit
            if (!force && interval < PROGRESS_INTERVAL) return
            val millis = interval.inWholeMilliseconds
            // Clamping to 1 ms avoids dividing by zero. A forced emit with no elapsed time reports
            // speed 0 instead.
            val seconds = millis.coerceAtLeast(1L) / 1000.0
            val speed = if (force) {
                if (interval.inWholeMilliseconds != 0L) ((current - lastBytes) / seconds).toLong() else 0L
            } else {
                ((current - lastBytes) / seconds).toLong()
            }
            lastBytes = current
            lastEmit = now
            channel.send(DownloadProgress(task, DownloadState.InProgress(current, total, speed)))
        }

        // 按间隔将分段进度写入索引文件
        suspend fun persistSegments() {
            // The interval check runs outside the lock. The write and the timestamp reset run
            // under the mutex, so concurrent workers never write the index at the same time.
            if (lastPersist.elapsedNow() < PERSIST_INTERVAL) return
            mutex.withLock {
                MultipartStore.savePartsIndex(indexPath, total, segments)
                lastPersist = TimeSource.Monotonic.markNow()
            }
        }

        // The file is sized to total first so every worker can write at absolute offsets. The
        // index is saved before any bytes arrive, so an interrupted run still finds the segment
        // layout.
        file.truncate(total)
        MultipartStore.savePartsIndex(indexPath, total, segments)
        channel.send(DownloadProgress(task, DownloadState.InProgress(downloaded.get(), total, 0L)))

        try {
            // coroutineScope returns only after every launched worker ends. If one throws, its
            // siblings are cancelled and the exception reaches the catch below.
            coroutineScope {
                for (segment in segments) {
                    // Segments that are already complete get no request.
                    if (segment.downloaded >= segment.length()) continue
                    launch {
                        // Resumes each segment at its start plus the bytes already written to it.
                        var position = segment.start + segment.downloaded
                        val requestBuilder = HttpRequestBuilder().apply {
                            url(task.url)
                            headers {
                                append(HttpHeaders.AcceptEncoding, "identity")
                                task.headers.forEach { (key, value) -> if (key.isNotBlank()) append(key, value) }
                            }
                            // The Range end is inclusive, matching segment.end.
                            header(HttpHeaders.Range, "bytes=$position-${segment.end}")
                            method = HttpMethod.Get
                        }
                        HttpStatement(requestBuilder, client).execute { resp ->
                            if (resp.status != HttpStatusCode.PartialContent) error("HTTP ${resp.status.value}")
                            val body = resp.bodyAsChannel()
                            val buffer = ByteArray(64 * 1024)
                            // Reading stops once position passes the segment end or the body
                            // closes. A short body leaves the segment incomplete, which the check
                            // after the scope catches.
                            while (!body.isClosedForRead && position <= segment.end) {
                                val read = body.readAvailable(buffer, 0, buffer.size)
                                if (read <= 0) break
                                file.writeAt(position, buffer, read)
                                position += read
                                // These segment objects are the ones persistSegments and the catch
                                // block save, so their counters become the resume points.
                                segment.downloaded += read
                                downloaded.addAndGet(read.toLong())
                                persistSegments()
                                emitProgress(false)
                            }
                        }
                    }
                }
            }

            // Sums the clamped per-segment counts. If fewer than total bytes arrived, the check
            // throws and the catch saves progress.
            val written = segments.sumOf { minOf(it.downloaded, it.length()) }
            check(written >= total) { "落盘不完整: $written/$total" }
            emitProgress(true)
            // Only tasks without a given file name get a name from the server.
            if (task.fileName == null) renameToProbedName(task, file)
            // Failing to delete the index does not stop completion.
            runCatching { fileSystem.delete(indexPath) }
            file.markComplete()
            channel.send(DownloadProgress(task, DownloadState.Completed(file.uri)))
        } catch (e: Throwable) {
            // 失败时保存当前分段进度，便于续传
            runCatching { MultipartStore.savePartsIndex(indexPath, total, segments) }
            throw e
        }
    }

    // ─── 工具方法 ────────────────────────────────────────────

    /**
     * HEAD 请求获取文件信息；结果不完整时再用 [probeRangeSupport] 补充。
     *
     * @param task 下载任务（URL + 请求头）
     * @return [HttpResponseInfo] 包含文件大小和 Range 支持标志
     */
    internal suspend fun probeFileInfo(task: DownloadTask): HttpResponseInfo {
        // HEAD request with 8-second timeouts. Any exception turns the result into null.
        val headInfo = runCatching {
            val requestBuilder = HttpRequestBuilder().apply {
                method = HttpMethod.Head
                url(task.url)
                headers {
                    append(HttpHeaders.AcceptEncoding, "identity")
                    task.headers.forEach { (key, value) -> if (key.isNotBlank()) append(key, value) }
                }
                timeout {
                    requestTimeoutMillis = 8000L
                    connectTimeoutMillis = 8000L
                    socketTimeoutMillis = 8000L
                }
            }
            val resp = HttpStatement(requestBuilder, client).execute()

            // A missing or zero Content-Length becomes -1, meaning unknown.
            val length = resp.contentLength()?.takeIf { it > 0 } ?: -1L

            // 检测 Range 支持：Accept-Ranges 含 bytes，或响应带有 Content-Range
            val acceptRanges = resp.headers[HttpHeaders.AcceptRanges]
            // && binds tighter than ||, so either condition alone marks ranges as supported.
            val supportsRange = acceptRanges != null && acceptRanges.contains("bytes", ignoreCase = true) ||
                resp.headers[HttpHeaders.ContentRange] != null

            HttpResponseInfo(length, supportsRange)
        }.getOrNull()

        // The HEAD result is enough only when it gives both a positive size and range support.
        if (headInfo != null && headInfo.contentLength > 0 && headInfo.acceptRanges) {
            return headInfo
        }

        // When both probes succeed they are merged: the range probe's size wins if positive, and
        // ranges count as supported if either probe says so.
        val rangeInfo = runCatching { probeRangeSupport(task) }.getOrNull()
        if (rangeInfo != null && headInfo != null) {
            return HttpResponseInfo(
                rangeInfo.contentLength.takeIf { it > 0 } ?: headInfo.contentLength,
                rangeInfo.acceptRanges || headInfo.acceptRanges,
            )
        }
        // If only one probe succeeded its result is used. If neither did, the size is unknown and
        // ranges are unsupported.
        return rangeInfo ?: headInfo ?: HttpResponseInfo(-1L, false)
    }

    /**
     * 使用 GET Range: bytes=0-0 探测 Content-Range 获取总大小及 Range 支持情况。
     * 兼容不支持 HEAD 请求或 HEAD 响应不准确的服务器。
     */
    private suspend fun probeRangeSupport(task: DownloadTask): HttpResponseInfo {
        var info = HttpResponseInfo(-1L, false)
        val requestBuilder = HttpRequestBuilder().apply {
            url(task.url)
            headers {
                append(HttpHeaders.AcceptEncoding, "identity")
                task.headers.forEach { (key, value) -> if (key.isNotBlank()) append(key, value) }
            }
            header(HttpHeaders.Range, "bytes=0-0")
            timeout {
                requestTimeoutMillis = 8000L
                connectTimeoutMillis = 8000L
                socketTimeoutMillis = 8000L
            }
            method = HttpMethod.Get
        }
        HttpStatement(requestBuilder, client).execute { resp ->
            info = if (resp.status == HttpStatusCode.PartialContent) {
                val total = parseContentLength(resp.headers[HttpHeaders.ContentRange]) ?: -1L
                // The single requested byte is drained and ignored.
                discardBody(resp.bodyAsChannel())
                HttpResponseInfo(total, true)
            } else {
                HttpResponseInfo(resp.contentLength()?.takeIf { it > 0 } ?: -1L, false)
            }
        }
        return info
    }

    /**
     * 用 HEAD 请求读取 Content-Disposition 中的文件名，与当前文件名不同时改名。
     * 失败时忽略。
     */
    private suspend fun renameToProbedName(task: DownloadTask, file: DownloadFile) {
        // Any failure, from the request through the rename, is silently ignored.
        runCatching {
            val requestBuilder = HttpRequestBuilder().apply {
                method = HttpMethod.Head
                url(task.url)
                headers {
                    append(HttpHeaders.AcceptEncoding, "identity")
                    task.headers.forEach { (key, value) -> if (key.isNotBlank()) append(key, value) }
                }
            }
            val resp = HttpStatement(requestBuilder, client).execute()
            val name = parseFileName(resp)
            if (name != null && name != file.name) {
                file.rename(name)
            }
        }
    }

    /**
     * 从 Content-Range 头（如 bytes 0-0/12345）解析总大小。
     */
    internal fun parseContentLength(s: String?): Long? {
        if (s == null) return null
        val v = s.substringAfterLast('/').trim().toLongOrNull()
        return v?.takeIf { it > 0 }
    }

    /**
     * 从响应头解析 Content-Disposition 中的文件名。
     */
    internal fun parseFileName(resp: HttpResponse): String? {
        val cd = resp.headers[HttpHeaders.ContentDisposition] ?: return null
        // Returns null if the header or its filename parameter is missing.
        val raw = ContentDisposition.parse(cd).parameter("filename") ?: return null
        // Strips quotes and any directory part, so "..\\a/b.zip" becomes "b.zip". Blank names, "."
        // and ".." give null.
        return raw.trim('"')
            .substringAfterLast('/')
            .substringAfterLast('\\')
            .takeIf { it.isNotBlank() && it != "." && it != ".." }
    }

    companion object {
        /**
         * Used to delete the parts index after a completed segmented download.
         */
        internal val fileSystem: FileSystem = FileSystem.SYSTEM

        /** 进度回调的最小间隔 */
        internal val PROGRESS_INTERVAL = 500.milliseconds

        /** 分段进度写入索引文件的最小间隔 */
        internal val PERSIST_INTERVAL = 800.milliseconds
    }
}
