/*
 * Downloads a task's file over HTTP, either as one stream or as several byte-range segments
 * fetched in parallel coroutines and then merged, and reports combined progress on a producer
 * channel. Chunk events flow from the downloaders through a shared buffer into a collector
 * coroutine. That collector keeps the latest value for each segment and sends a total
 * ProgressEvent. When every download is done, the collector is cancelled and a StartedEvent with
 * the file path is sent. A private helper probes a TS segment's size and range support with a GET,
 * retrying on failure.
 */
package cn.obsavan.mtools.net.download

import app.AppPaths
import cn.obsavan.extend.jian.ClientConfigurer
import cn.obsavan.mtools.net.Downloader
import cn.obsavan.mtools.net.ProgressFlow
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import io.ktor.http.contentLength
import io.ktor.http.isSuccess
import io.ktor.util.collections.ConcurrentMap
import kotlin.math.ceil
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableSharedFlow
import model.ByteProgress
import model.ChunkEvent
import model.DownloadEvent
import okio.FileSystem
import okio.Path.Companion.toPath

class MDownTask {

    private fun updateProgress(
        progressMap: ConcurrentMap<Int, ByteProgress>,
        taskItem:TaskItem,
        channel: SendChannel<DownloadEvent>,
        url:String,
        position:Int,
        l:Long,
        r:Long,
    ){
        // Replaces this segment's previous value, so the sum counts each index once. For example,
        // segment 0 at 300 and segment 1 at 200 send 500 against fileSize. trySend does not
        // suspend, so an event that cannot be delivered is dropped.
        progressMap[position] = ByteProgress(l,r)
        var totalRead = 0L
        progressMap.values.forEach {
            totalRead += it.current
        }
        channel.trySend(DownloadEvent.ProgressEvent(taskItem.filePath(), ByteProgress(totalRead, taskItem.fileSize)))
    }


    suspend fun file(taskItem:TaskItem, _flow: ProducerScope<DownloadEvent>){
        coroutineScope {
            val progressMap = ConcurrentMap<Int, ByteProgress>()

            // Emitters never suspend on this buffer. If the collector lags behind by more than 100
            // events, the oldest events are discarded.
            val buffer = MutableSharedFlow<ChunkEvent>(
                extraBufferCapacity = 100,
                onBufferOverflow = BufferOverflow.DROP_OLDEST
            )
            val progressFlow = ProgressFlow(buffer)

            // 协程负责从FLOW中收集进度，并生成DownloadEvent
            val progressJob = launch {
                progressFlow.flow.collect { progress ->
                    updateProgress(progressMap, taskItem, _flow, progress.url, progress.index, progress.progress.current, progress.progress.total)
                }
            }

            // For example, a range-capable 30 MB file with threadCount 4 gives min(2, 4) = 2
            // segments. Without range support, one stream is always used.
            val threadNum = when {
                !taskItem.supportRange || taskItem.fileSize < 1024 * 1024 * 5 -> 1 // 文件小于5MB，使用单线程下载
                taskItem.fileSize < 1024 * 1024 * 50 -> min(2,threadCount)// 文件小于50MB，不超过2个线程
                taskItem.fileSize < 1024 * 1024 * 100 -> min(3,threadCount) // 文件小于100MB，不超过3个线程
                else -> threadCount
            }

            if(threadNum == 1){
                // saveDir and fileName must be set on this path, or the !! throws.
                val f = taskItem.saveDir!!.toPath()
                if (!FileSystem.SYSTEM.exists(f)) {
                    FileSystem.SYSTEM.createDirectories(f)
                }

                val path = f / taskItem.fileName!!.toPath()

                // Resuming is only requested when the server accepts ranges.
                val isContinue = taskItem.supportRange
                Downloader.download(taskItem.url, taskItem.headers(), taskItem.fileSize, path, progressFlow, isContinue)
            }
            else {
                val cacheDir = taskItem.filePath().toPath()
                val tmpPath = cacheFileFor(cacheDir,taskItem.url)
                // Rounded up so the segments cover every byte. For example, 120,000,001 bytes with
                // 3 segments gives a range of 40,000,001. Segment 2 then starts at 80,000,002, and
                // its end is clamped to 120,000,000.
                val range = ceil(taskItem.fileSize.toDouble() / threadNum).toLong()
                val ps: MutableList<Job> = mutableListOf()
                for (i in 0 until threadNum) {
                    ps += launch {
                        val start = range * i
                        val end = min(start + range - 1, taskItem.fileSize - 1)

                        // Each segment writes to its own index-named part file. These names match
                        // the count and "part" extension passed to mergeSegments.
                        val path = tmpPath / "$i.part"
                        Downloader.downloadRange(taskItem.url, start, end, path, taskItem.headers(), progressFlow, i)
                    }
                }
                // Merging must wait for all segments. A failing segment cancels its siblings
                // through this coroutineScope.
                ps.joinAll()

                mergeSegments(
                    tmpPath,
                    taskItem.filePath().toPath(),
                    threadNum,
                    "part"
                )
            }

            // coroutineScope waits for all its children before it returns, so the collector has to
            // be cancelled here.
            progressJob.cancel()
            // Checked first, since sending on a closed channel throws.
            if (!_flow.isClosedForSend) {
                _flow.send(DownloadEvent.StartedEvent(taskItem.filePath())) // 下载结束事件
            }
        }

    }

    private suspend fun loadTsInfo(ts: TsSegment,headers: Headers?){
        withContext(Dispatchers.IO){
            // Creates the shared client lazily on first use.
            if(AppPaths.httpClient == null){
                AppPaths.httpClient = HttpClient(ClientConfigurer(1))
            }
            val c = AppPaths.httpClient!!
            val r = c.prepareRequest(HttpRequestBuilder().apply {
                url(ts.url)
                headers?.forEach{ k,v ->
                    this.headers.appendAll(k,v)
                }
                method = HttpMethod.Get
            }).execute()

            // A non-success response is retried after 300 ms while errors stays below 3, which
            // makes three requests at most. After the third failure, the code falls through and
            // reads the failed response.
            if(!r.status.isSuccess()) {
                ts.errors++

                if(ts.errors < 3) {
                    delay(300L)
                    loadTsInfo(ts,headers)
                    return@withContext
                }
            }

            ts.fileSize = r.contentLength() ?: -1

            val AcceptRange = r.headers["Accept-Ranges"]
            // Set only when the header is present and contains "bytes", ignoring case.
            ts.acceptRange = AcceptRange != null && AcceptRange.contains("bytes",true)
        }
    }
}
