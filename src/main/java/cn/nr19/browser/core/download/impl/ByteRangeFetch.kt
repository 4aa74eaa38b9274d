package cn.nr19.browser.core.download.impl

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readAvailable
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import app.hls.HlsByteRange

/** 流式读取响应体；服务器未返回部分内容时在本地按字节范围截取。 */
internal suspend fun io.ktor.client.statement.HttpResponse.readRange(
    url: String,
    range: HlsByteRange?,
    onDelta: ((Long) -> Unit)?,
): ByteArray {
    if (!status.isSuccess()) throw IllegalStateException("HTTP ${status.value}: $url")

    val channel: ByteReadChannel = bodyAsChannel()
    val buffer = ByteArray(65536)
    val out = ByteArrayOutputStream()
    while (!channel.isClosedForRead) {
        currentCoroutineContext().ensureActive()
        val read = channel.readAvailable(buffer, 0, buffer.size)
        // A read of 0 or less ends the loop even if the channel is not yet closed.
        if (read <= 0) break
        out.write(buffer, 0, read)
        // Each chunk is reported as it arrives, so progress moves before the segment completes.
        onDelta?.invoke(read.toLong())
    }
    var bytes = out.toByteArray()

    // Unless the status is 206 Partial Content, the body is treated as the whole resource and the requested slice
    // is cut locally. A missing start means 0. For example, start 100 and length 50 keep bytes 100
    // to 149.
    if (range != null && status != HttpStatusCode.PartialContent) {
        val from = (range.start ?: 0L).toInt()
        val to = range.length.toInt() + from
        // A slice past the body end fails instead of returning a short segment.
        if (from < 0 || to > bytes.size) {
            error("字节范围超出: $from-$to / ${bytes.size}")
        }
        bytes = bytes.copyOfRange(from, to)
    }

    return bytes
}
