/*
 * Fetches the unfinished remainder of one segment with an HTTP Range GET. It then hands the
 * streamed response to readSegmentResponse, which writes the bytes at their file offsets and
 * reports progress.
 */
package cn.nr19.browser.core.download.impl

import cn.nr19.browser.core.download.DownloadFile
import cn.nr19.browser.core.download.DownloadSegment
import cn.nr19.browser.core.download.DownloadTask
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.prepareGet
import io.ktor.http.HttpHeaders
import java.util.concurrent.atomic.AtomicLong

internal suspend fun HttpDownloader.downloadSegment(
    task: DownloadTask,
    file: DownloadFile,
    segment: DownloadSegment,
    downloaded: AtomicLong
) {
    // A segment whose saved progress already covers its length is skipped.
    if (segment.downloaded >= segment.length()) return
    val startPos = segment.start + segment.downloaded
    val endPos = segment.end
    if (startPos > endPos) return

    // Range ends are inclusive, so segment 0-99 with 40 bytes done gives startPos 40 and
    // expectedLength 99-40+1 = 60.
    val expectedLength = endPos - startPos + 1L
    // Progress updates the segment's own count, capped at its length, and also the shared total
    // for the whole task.
    val segmentProgress: (Long) -> Unit = { bytes ->
        segment.downloaded = (segment.downloaded + bytes).coerceAtMost(segment.length())
        downloaded.addAndGet(bytes)
    }

    client.prepareGet(task.url) {
        headers {
            // Uncompressed body so byte offsets match the file
            append(HttpHeaders.AcceptEncoding, "identity")
            for ((key, value) in task.headers) {
                if (!key.isBlank()) {
                    append(key, value)
                }
            }
        }
        header(HttpHeaders.Range, "bytes=$startPos-$endPos")
    }.execute { response ->
        readSegmentResponse(response, expectedLength, startPos, file, segmentProgress, segment)
    }
}
