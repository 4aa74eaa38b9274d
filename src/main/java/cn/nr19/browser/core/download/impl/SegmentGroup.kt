/*
 * Starts one async job per playlist segment in the caller's scope and waits for all of them.
 * Concurrency is limited only by the shared semaphore inside each job, not here. The returned list
 * follows segment order.
 */
package cn.nr19.browser.core.download.impl

import cn.nr19.browser.core.download.DownloadTask
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import okio.Path
import app.hls.HlsPlaylist

/** 在给定作用域中为每个分片启动一个异步任务，并等待全部完成。 */
internal suspend fun M3u8Downloader.downloadAll(
    scope: CoroutineScope,
    media: HlsPlaylist.MediaPlaylist2,
    semaphore: Semaphore,
    tempDir: Path,
    task: DownloadTask,
    keyCache: HashMap<String, ByteArray>,
    keyLock: Mutex,
    downloadedBytes: AtomicLong,
    completed: AtomicInteger,
    inFlightBytes: AtomicLong,
): List<Int> =
    media.segments.mapIndexed { index, segment ->
        scope.async {
            // The index picks the segment's own temp file, which keeps concurrent writes apart and
            // lets the merge find each file by position.
            segmentJob(
                semaphore = semaphore,
                tempDir = tempDir,
                index = index,
                task = task,
                segment = segment,
                keyCache = keyCache,
                keyLock = keyLock,
                downloadedBytes = downloadedBytes,
                completed = completed,
                inFlightBytes = inFlightBytes,
            )
        }
    }.awaitAll()
