/*
 * Downloads TS segments taken from a channel one at a time and reports progress after each one.
 * Every download runs on the IO dispatcher. Then the shared successSize counter goes up, and a
 * Progress event pairs it with the size of tsList. The loop ends when the channel is closed. If a
 * download throws, consumeEach cancels the channel.
 */
package cn.obsavan.mtools.net.download.file

import cn.obsavan.mtools.net.download.DownloadItem
import io.ktor.http.Headers
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.withContext
import okio.Path
import progress.DownloadEvent
import progress.ProgressInfo

/**
 * 消费 TS 片段任务
 *
 * 从 Channel 中获取 TS 片段并下载
 */
internal suspend fun consumeTsSegments(
    channel: ReceiveChannel<MDownTask.TsSegment>,
    successSize: Ref.IntRef,
    flow: ProducerScope<DownloadEvent>,
    taskItem: DownloadItem,
    tsList: List<MDownTask.TsSegment>,
    task: MDownTask,
    dir: Path,
    m3u8: Ref.ObjectRef<MDownTask.M3u8Playlist?>,
    headers: Headers
) {
    channel.consumeEach {
        // The loop waits for this download to return, so a segment is counted only after it
        // succeeds.
        withContext(Dispatchers.IO) {
            downloadTsSegment(
                ts = it,
                task = task,
                taskItem = taskItem,
                dir = dir,
                m3u8 = m3u8,
                headers = headers,
            )
        }
        // For example, after the third segment of a ten-item list the event carries
        // ProgressInfo(3, 10). trySend does not suspend, and an event it cannot deliver is
        // dropped.
        successSize.element++
        flow.trySend(
            DownloadEvent.Progress(
                taskItem.id(),
                ProgressInfo(successSize.element.toLong(), tsList.size.toLong())
            )
        )
    }
}
