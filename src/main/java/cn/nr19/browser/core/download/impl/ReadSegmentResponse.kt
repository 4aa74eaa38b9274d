/*
 * Checks a ranged response, then copies its body into the file at the segment's offsets in bounded
 * chunks. It calls onProgress after each write and fails if fewer bytes arrive than were
 * requested.
 */
package cn.nr19.browser.core.download.impl

import cn.nr19.browser.core.download.DownloadFile
import cn.nr19.browser.core.download.DownloadSegment
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentLength
import io.ktor.utils.io.readAvailable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun readSegmentResponse(
    response: HttpResponse,
    expectedLength: Long,
    startPos: Long,
    file: DownloadFile,
    onProgress: (Long) -> Unit,
    segment: DownloadSegment
) {
    // Only 206 shows the server honoured the Range, so any other status is rejected.
    if (response.status != HttpStatusCode.PartialContent) {
        error("分段需要 HTTP 206，实际 ${response.status.value}")
    }
    val responseLength = response.contentLength() ?: expectedLength
    if (responseLength > 0 && responseLength != expectedLength) {
        error("分段大小不匹配: 期望 $expectedLength, 实际 $responseLength")
    }
    var writePos = startPos
    var segBytes = 0L
    val buffer = ByteArray(512 * 1024)
    val channel = response.bodyAsChannel()
    while (!channel.isClosedForRead && segBytes < expectedLength) {
        currentCoroutineContext().ensureActive()
        // Reads never pass the requested range: with 100 bytes left, toRead is 100, not the 512
        // KiB buffer size.
        val toRead = minOf(buffer.size.toLong(), expectedLength - segBytes).toInt()
        val read = channel.readAvailable(buffer, 0, toRead)
        if (read <= 0) break
        file.writeAt(writePos, buffer, read)
        writePos += read
        segBytes += read
        onProgress(read.toLong())
    }
    // An early close or a zero-byte read ends the loop, so a short body is caught here.
    if (segBytes < expectedLength) {
        error("分段 ${segment.start}-${segment.end} 不完整: ${segment.downloaded}/${segment.length()}")
    }
}
