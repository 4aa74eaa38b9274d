/*
 * Downloads one segment while holding a semaphore permit, so no more jobs than there are permits
 * fetch at once. It then adds the segment's bytes to the shared counters.
 */
package cn.nr19.browser.core.download.impl

import cn.nr19.browser.core.download.DownloadTask
import cn.nr19.browser.core.download.impl.M3u8Downloader.M3u8Helper
import okio.Path
import app.hls.HlsSegment
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** 单个分片任务：占用并发许可后下载分片，累计落盘字节并返回已完成分片数。 */
internal suspend fun M3u8Downloader.segmentJob(
    semaphore: Semaphore,
    tempDir: Path,
    index: Int,
    task: DownloadTask,
    segment: HlsSegment,
    keyCache: HashMap<String, ByteArray>,
    keyLock: Mutex,
    downloadedBytes: AtomicLong,
    completed: AtomicInteger,
    inFlightBytes: AtomicLong,
): Int =
    semaphore.withPermit {
        // Cancellation is checked after the permit is acquired, so a job queued behind others
        // stops without starting a download.
        currentCoroutineContext().ensureActive()
        val output = M3u8Helper.segmentFile(tempDir, index)
        // Each downloaded chunk's delta is added to inFlightBytes, so the progress poller sees
        // bytes before the segment finishes.
        val bytes = downloadSegmentWithRetry(
            task = task,
            segment = segment,
            file = output,
            keyCache = keyCache,
            keyMutex = keyLock,
            onProgress = { delta -> inFlightBytes.addAndGet(delta) },
        )
        downloadedBytes.addAndGet(bytes)
        // The returned value is the running count of finished segments after this one, not the
        // segment's index.
        completed.incrementAndGet()
    }
