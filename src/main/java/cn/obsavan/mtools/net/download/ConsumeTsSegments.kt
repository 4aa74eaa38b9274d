/*
 * Downloads TS segments as they arrive on the channel, then reports progress after each one. Each
 * segment is fetched on the IO dispatcher. The shared successSize counter is incremented only
 * after a download returns, and sendTsSegments reads it for its log.
 */
package cn.obsavan.mtools.net.download

import cn.obsavan.mtools.net.download.MDownTask.M3u8
import cn.obsavan.mtools.net.download.MDownTask.TsSegment
import events.ByteProgress
import events.DownloadEvent
import io.ktor.http.Headers
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.withContext
import okio.Path

suspend fun MDownTask.consumeTsSegments(
    channel: ReceiveChannel<TsSegment>,
    successSize: Ref.IntRef,
    flow: ProducerScope<DownloadEvent>,
    toolsTask: ToolsTask,
    tsList: List<TsSegment>,
    dir: Path,
    m3u8: Ref.ObjectRef<M3u8?>,
    headers: Headers
) {
    // consumeEach cancels the channel when the loop ends or throws, so one failed download stops
    // the remaining segments.
    channel.consumeEach { ts ->
        // 下载或获取 TS 段
        withContext(Dispatchers.IO) {
            // trySend does not suspend and may drop the event if the buffer is full. For example,
            // after 3 of 10 segments it sends ByteProgress(3, 10).
            downloadTsSegment(ts, toolsTask, dir, m3u8, headers)
        }
        // 更新进度
        successSize.element++
        flow.trySend(DownloadEvent.Progress(toolsTask.name(), ByteProgress(successSize.element.toLong(), tsList.size.toLong())))
    }
}
