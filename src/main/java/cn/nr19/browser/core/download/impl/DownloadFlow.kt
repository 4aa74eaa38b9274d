/*
 * Emits the whole lifecycle of one HLS download as DownloadProgress messages. It resolves the
 * media playlist and rejects live and I-Frame lists, then downloads every segment concurrently
 * into a per-task cache directory while polling progress. Init segments are fetched next, and
 * everything is merged into the output sink before a Completed state is sent. The segment jobs and
 * the progress reports share the atomic counters, the key cache and its mutex. Any failure other
 * than cancellation becomes a Failed state instead of an exception.
 */
package cn.nr19.browser.core.download.impl

import cn.obsavan.apps.App
import cn.nr19.browser.core.download.DownloadFiles
import cn.nr19.browser.core.download.DownloadProgress
import cn.nr19.browser.core.download.DownloadState
import cn.nr19.browser.core.download.DownloadTask
import cn.nr19.browser.core.download.hls.Hls解析异常
import cn.nr19.browser.core.download.impl.M3u8Downloader.M3u8Helper
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import app.settings.SetupPrefs

/** 解析播放列表、并发下载分片、合并并写入输出；失败时上报错误状态。 */
internal suspend fun ProducerScope<DownloadProgress>.runDownload(
    downloader: M3u8Downloader,
    task: DownloadTask,
) {
    // The first message goes out before parsing starts; a total of -1 marks the size as unknown.
    send(
        DownloadProgress(
            task = task,
            state = DownloadState.InProgress(
                downloaded = 0L,
                total = -1L,
                speed = 0L,
                note = App.getString(cn.obsavan.mbrowser.R.string.正在解析播放列表),
            ),
        ),
    )
    try {
        val media = downloader.resolveMediaPlaylist(task)
        // Live and I-Frame playlists are refused here, before any temp directory exists or any
        // segment is fetched.
        if (!media.onDemand) throw Hls解析异常("直播流暂不支持")
        if (media.keyFramesOnly) throw Hls解析异常("不支持 I-Frame 播放列表")
        val segments = media.segments
        downloader.validateKeys(segments)

        // The directory is named after taskId, so each task writes its segment files to a separate
        // place under the cache directory.
        val tempDir = App.getContext().cacheDir.absolutePath.toPath() / ".hls-${task.taskId}"
        M3u8Downloader.fileSystem.createMissingDirs(tempDir)

        // keyCache is a plain HashMap shared by every segment job; it is always handed over
        // together with keyLock.
        val keyCache = HashMap<String, ByteArray>()
        val keyLock = Mutex()
        val completed = AtomicInteger(0)
        val inFlightBytes = AtomicLong(0L)
        // Bytes from finished segments go into downloadedBytes, while per-chunk deltas reported
        // during downloads go into inFlightBytes; progress adds the two.
        val downloadedBytes = AtomicLong(0)
        val totalSegments = segments.size
        val threadSize = SetupPrefs.getSetupInt(1, "downloadThreadSize")
        // A setting of 1 or less gives 4 workers, and anything larger is clamped to 2..8. For
        // example, 1 gives 4, 3 gives 3 and 12 gives 8.
        val concurrency = if (threadSize <= 1) {
            4
        } else {
            threadSize.coerceIn(2, 8)
        }
        val semaphore = Semaphore(concurrency)
        val start = TimeSource.Monotonic.markNow()
        // Ref holders let reportProgress carry the last report time and byte count from one call
        // to the next; the byte count starts at 0.
        val lastProgressTime = Ref.ObjectRef<Duration>()
        val lastProgressBytes = Ref.LongRef()
        lastProgressTime.element = start.elapsedNow()

        send(
            DownloadProgress(
                task = task,
                state = DownloadState.InProgress(
                    downloaded = 0L,
                    total = -1L,
                    speed = 0L,
                    note = "0/$totalSegments 片",
                ),
            ),
        )

        // The poller and the download job run in the same scope, so if a segment job throws, the
        // scope is cancelled and await rethrows the error into the catch below.
        coroutineScope {
            val job = async {
                downloader.downloadAll(
                    scope = this,
                    media = media,
                    semaphore = semaphore,
                    tempDir = tempDir,
                    task = task,
                    keyCache = keyCache,
                    keyLock = keyLock,
                    downloadedBytes = downloadedBytes,
                    completed = completed,
                    inFlightBytes = inFlightBytes,
                )
            }
            // 分片下载期间定时上报进度
            while (!job.isCompleted) {
                // this@runDownload is needed because inside coroutineScope, this is the plain
                // CoroutineScope and not the ProducerScope that sends messages.
                reportProgress(
                    start,
                    lastProgressTime,
                    lastProgressBytes,
                    this@runDownload,
                    task,
                    completed,
                    totalSegments,
                    downloadedBytes,
                    inFlightBytes,
                )
                // The loop polls every PROGRESS_INTERVAL, and reportProgress also throttles by
                // that interval, so at most about one report is sent per interval.
                delay(M3u8Downloader.PROGRESS_INTERVAL)
            }
            job.await()
        }

        // 初始化段去重后逐个确保已下载
        val initSegments = segments.mapNotNull { it.initSegment }
            .distinctBy { M3u8Helper.initKey(it) }
        // Each distinct init segment is fetched once, one after another, and only after all media
        // segments have finished.
        for (initSegment in initSegments) {
            currentCoroutineContext().ensureActive()
            downloader.downloadInit(task, initSegment, tempDir)
        }
        // force = true sends a final report even when less than one interval has passed since the
        // last one.
        reportProgress(
            start,
            lastProgressTime,
            lastProgressBytes,
            this,
            task,
            completed,
            totalSegments,
            downloadedBytes,
            inFlightBytes,
            true,
        )

        // During merging, total is set to the bytes already downloaded (at least 1), so the total
        // is positive even when nothing was counted.
        send(
            DownloadProgress(
                task = task,
                state = DownloadState.InProgress(
                    downloaded = currentDownloaded(downloadedBytes, inFlightBytes),
                    total = currentDownloaded(downloadedBytes, inFlightBytes).coerceAtLeast(1L),
                    speed = 0L,
                    note = App.getString(cn.obsavan.mbrowser.R.string.正在合并),
                ),
            ),
        )
        val fileName = M3u8Helper.outputFileName(task.fileName, task.url, media.container)
        // If createSink returns null, !! throws and the outer catch turns that into a Failed
        // state.
        val fileOut = DownloadFiles.createSink(task, fileName)!!
        val doneTask = fileOut.withDownloadUri(task)
        try {
            downloader.mergeSegments(media, tempDir, fileOut)
            // Failing to delete the temp directory is ignored, so a merged file is still reported
            // as complete.
            runCatching { M3u8Downloader.fileSystem.deleteRecursively(tempDir) }
            fileOut.markComplete()
            val uri = fileOut.uri
            // Completed carries doneTask, the task with the output's download URI, not the
            // original task.
            send(
                DownloadProgress(
                    task = doneTask,
                    state = DownloadState.Completed(uri),
                ),
            )
        } finally {
            // The sink is closed whether the merge succeeds or throws.
            fileOut.close()
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine actually stops; only other errors are reported
        // as Failed.
        if (e is CancellationException) throw e
        send(
            DownloadProgress(
                task = task,
                state = DownloadState.Failed(e, 0L, -1L),
            ),
        )
    }
}

/** 从目标目录向上找出尚不存在的各级目录，再由外到内逐级创建。 */
private fun FileSystem.createMissingDirs(dir: Path) {
    // Walking up from dir, each missing level is pushed to the front, so the loop below creates
    // the outermost one first. For example, if only /a exists, /a/b is created before /a/b/c.
    val missing = ArrayDeque<Path>()
    var current: Path? = dir
    while (current != null && !exists(current)) {
        missing.addFirst(current)
        current = current.parent
    }
    for (path in missing) {
        createDirectory(path)
    }
}
