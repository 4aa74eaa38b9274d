/*
 * Runs segment downloads in parallel, one async job per segment in the caller's scope, with every
 * job adding to the same shared byte counter.
 */
package cn.nr19.browser.core.download.impl

import cn.nr19.browser.core.download.DownloadFile
import cn.nr19.browser.core.download.DownloadSegment
import cn.nr19.browser.core.download.DownloadTask
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun HttpDownloader.downloadAllSegments(
    scope: CoroutineScope,
    task: DownloadTask,
    file: DownloadFile,
    segments: List<DownloadSegment>,
    downloaded: AtomicLong
) {
    // awaitAll suspends until every job ends and throws if any of them fails.
    segments.map { segment ->
        scope.async { downloadSegment(task, file, segment, downloaded) }
    }.awaitAll()
}
