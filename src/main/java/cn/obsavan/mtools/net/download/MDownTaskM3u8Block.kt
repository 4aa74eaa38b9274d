/*
 * Starts an M3U8 download as a channel producer running on the task's download context, then
 * launches a worker that consumes that channel, sharing the segment list and the success counter
 * with it.
 */
package cn.obsavan.mtools.net.download

import event.DownloadEvent
import io.ktor.http.l_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import okio.a0_2

// ---- M3U8 下载 ----

@OptIn(ExperimentalCoroutinesApi::class)
internal fun CoroutineScope.m3u8Block(
    task: MDownTask,
    tsList: List<MDownTask.TsSegment>,
    successSize: Ref.IntRef,
    flow: ProducerScope<DownloadEvent>,
    taskItem: TaskItem,
    dir: okio.a0_2,
    m3u8: Ref.ObjectRef<MDownTask.M3u8Playlist>,
    headers: l_2
) = produce(task.downloadContext) {
    produceTs(tsList, successSize)
}.run {
    // Inside run the receiver is the channel, so launch binds to the outer CoroutineScope; the
    // worker's Job is the function's result.
    launch {
        m3u8Worker(this@run, successSize, flow, taskItem, tsList, task, dir, m3u8, headers)
    }
}
