/*
 * Builds throttled progress snapshots from the counters that segment jobs share. Speed comes from
 * the change in bytes since the previous report, and the total is estimated from the average size
 * of finished segments. Callers keep the previous time and byte count in Ref holders between
 * calls.
 */
package cn.nr19.browser.core.download.impl

import cn.nr19.browser.core.download.DownloadProgress
import cn.nr19.browser.core.download.DownloadState
import cn.nr19.browser.core.download.DownloadTask
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlinx.coroutines.channels.ProducerScope

/** 节流上报下载进度：未到上报间隔且非强制时直接返回。 */
internal suspend fun reportProgress(
    lastTime: TimeSource.Monotonic.ValueTimeMark,
    lastTimeRef: Ref.ObjectRef<Duration>,
    lastBytesRef: Ref.LongRef,
    channel: ProducerScope<DownloadProgress>,
    task: DownloadTask,
    completed: AtomicInteger,
    totalSegments: Int,
    downloadedBytes: AtomicLong,
    inFlightBytes: AtomicLong,
    force: Boolean = false,
) {
    val now = lastTime.elapsedNow()
    val dt = now - lastTimeRef.element
    if (!force && dt < M3u8Downloader.PROGRESS_INTERVAL) return

    val elapsedMs = dt.inWholeMilliseconds
    // The interval is floored at 1 ms to avoid dividing by zero. For example, 500000 new bytes
    // over 250 ms gives 2000000 bytes per second.
    val dtSec = (if (elapsedMs < 1L) 1L else elapsedMs) / 1000.0
    val currentDownloaded = currentDownloaded(downloadedBytes, inFlightBytes)
    val lastBytes = lastBytesRef.element
    val speed = ((currentDownloaded - lastBytes) / dtSec).toLong()
    lastBytesRef.element = currentDownloaded
    lastTimeRef.element = now

    val progress = DownloadProgress(
        task = task,
        state = DownloadState.InProgress(
            downloaded = currentDownloaded,
            total = estimateTotal(completed, downloadedBytes, totalSegments, inFlightBytes),
            speed = speed,
            note = "${completed.get()}/$totalSegments 片",
        ),
    )
    channel.send(progress)
}

internal fun estimateTotal(
    completed: AtomicInteger,
    downloadedBytes: AtomicLong,
    totalSegments: Int,
    inFlightBytes: AtomicLong,
): Long {
    val done = completed.get()
    val downloaded = downloadedBytes.get()
    // The result stays -1 (unknown) until at least one segment has finished with bytes.
    if (done <= 0 || downloaded <= 0L) return -1L
    val avgPerSegment = downloaded.toDouble() / done
    val estimated = (avgPerSegment * totalSegments).toLong()
    val current = currentDownloaded(downloadedBytes, inFlightBytes)
    // The estimate is the average segment size times the segment count, but never less than what
    // is already counted. For example, 3 segments with 3000000 bytes out of 10 gives 10000000.
    return if (estimated < current) current else estimated
}

/**
 * A negative in-flight value counts as 0.
 */
internal fun currentDownloaded(
    downloadedBytes: AtomicLong,
    inFlightBytes: AtomicLong,
): Long = downloadedBytes.get() + inFlightBytes.get().coerceAtLeast(0L)
