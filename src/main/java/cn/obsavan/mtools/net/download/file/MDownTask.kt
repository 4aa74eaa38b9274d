/*
 * Downloads a DownloadItem as a flow of events, either as one stream or as several byte-range
 * chunks, depending on range support and size. Chunk progress reports pass through a shared flow
 * into a map keyed by chunk index, and the map is summed into overall Progress events. Chunked
 * downloads write numbered part files into a directory derived from the target path and URL hash.
 * Once every chunk finishes, the parts are joined in index order and the directory is deleted. A
 * separate helper probes a TS segment's size and range support with HEAD requests.
 */
package cn.obsavan.mtools.net.download.file

import cn.obsavan.mtools.net.NetUtils
import cn.obsavan.mtools.net.ProgressFlow
import cn.obsavan.mtools.net.download.DownloadItem
import io.ktor.client.request.head
import io.ktor.http.Headers
import io.ktor.http.contentLength
import io.ktor.http.isSuccess
import io.ktor.util.collections.ConcurrentMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import progress.ByteCount
import progress.ChunkProgress
import progress.DownloadEvent
import kotlin.math.ceil

class MDownTask {
    /**
     * Upper bound on parallel chunks; file() caps it further for files under 100 MB.
     */
    var threadCount: Int = 0

    fun file(taskItem: DownloadItem): Flow<DownloadEvent> = channelFlow {
        // Example: a 30 MB file with threadCount 4 uses minOf(2, 4) = 2 chunks.
        val threadCount =
            when {
                !taskItem.acceptRanges -> 1                             // 不支持分段 → 强制单线程
                taskItem.size < 5 * 1024 * 1024 -> 1                    // < 5 MB → 单线程
                taskItem.size < 50 * 1024 * 1024 -> minOf(2, this@MDownTask.threadCount)      // < 50 MB → 最多 2 线程
                taskItem.size < 100 * 1024 * 1024 -> minOf(3, this@MDownTask.threadCount)    // < 100 MB → 最多 3 线程
                else -> this@MDownTask.threadCount                                           // 大文件 → 默认多线程
            }

        // Holds the latest done/total per chunk index, so a repeated report from a chunk replaces
        // its old value rather than adding to it.
        val progressMap = ConcurrentMap<Int, ByteCount>()

        // Drop-oldest means emitters never suspend, and a dropped report is superseded by that
        // chunk's next cumulative value.
        val mSharedFlow =  MutableSharedFlow<ChunkProgress>(
            extraBufferCapacity = 100,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )
        val flow = ProgressFlow(mSharedFlow)

        // Runs alongside the download and is cancelled after it, so reports sent after that point
        // are not forwarded.
        val progressJob = launch {
            flow.flow.collect {
                updateProgress(progressMap,taskItem,this@channelFlow,it.id, it.index,it.bytes.done, it.bytes.total)
            }
        }

        if (threadCount == 1) {
            val fs = FileSystem.SYSTEM
            // Needs both dir and name to be set, or the !! throws.
            val dir = taskItem.dir!!.toPath()
            if (!fs.exists(dir)) fs.createDirectories(dir)
            val path = dir / taskItem.name!!.toPath()

            NetUtils.instance.downloadFileNormally(taskItem.url, taskItem.headers(), taskItem.size, path, flow, taskItem.acceptRanges)
        } else {
            val finalFile = taskItem.outputPath().toPath()
            val cacheDir = cacheFileFor(finalFile, taskItem.url)

            // Ceiling division covers every byte: 10 bytes over 3 chunks gives a size of 4, so the
            // ranges are 0-3, 4-7 and 8-9.
            val chunkSize: Long = ceil(taskItem.size.toDouble() / threadCount).toLong()

            val jobs = List(threadCount) { idx ->
                launch {
                    val start = idx * chunkSize
                    // The end is inclusive and clamped to the last byte for the final chunk.
                    val end = minOf(start + chunkSize - 1, taskItem.size - 1)

                    val partPath = cacheDir / "$idx.part"
                    NetUtils.instance.downloadFilePart(taskItem.url, start, end, partPath, taskItem.headers(), flow, idx)
                }
            }
            jobs.joinAll() // 等待所有分片完成
            // Merging only after joinAll means every part file is complete before it is copied.
            mergeParts(cacheDir, finalFile, threadCount, "part")
        }

        progressJob.cancel()
        // Done is skipped if the channel was already closed.
        if (!isClosedForSend) send(DownloadEvent.Done(taskItem.outputPath()))
    }


    /**
     * Example: target "a.mp4" with URL hash 123 gives the directory "a.mp4.123", so different URLs
     * for one target keep separate parts.
     */
    private fun cacheFileFor(path: Path, url: String): Path {
        val cachePath = (path.toString() + "." + url.hashCode().toString()).toPath()
        if (!FileSystem.SYSTEM.exists(cachePath)) FileSystem.SYSTEM.createDirectories(cachePath)
        return cachePath
    }

    private fun updateProgress(
        progressMap: ConcurrentMap<Int, ByteCount>,
        taskItem: DownloadItem,
        channel: ProducerScope<DownloadEvent>,
        string: String,
        i: Int,
        done: Long,
        total: Long,
    ) {
        progressMap[i] = ByteCount(done, total)
        val totalDone = progressMap.values.sumOf { it.done }
        // trySend does not suspend; if it fails, that event is lost, and later ones carry newer
        // totals.
        channel.trySend(
            DownloadEvent.Progress(
                taskItem.outputPath(),
                ByteCount(totalDone, taskItem.size)
            )
        )
    }

    // 按序号把分片写入目标文件，随后删除分片目录
    private fun mergeParts(cacheDir: Path, target: Path, count: Int, suffix: String) {
        val fs = FileSystem.SYSTEM
        // Parts are appended in index order so that the byte order matches the chunk ranges.
        fs.write(target) {
            for (i in 0 until count) {
                val partPath = cacheDir / "$i.$suffix"
                fs.source(partPath).use { src -> writeAll(src) }
                fs.delete(partPath)
            }
        }
        fs.deleteRecursively(cacheDir)
    }

    /**
     * Mutable record of one segment; loadTsInfo fills errors, fileSize and acceptRange.
     */
    class TsSegment(
        var url: String,
        var position: Int,
        var time: Long,
        var errors: Int,
        var acceptRange:Boolean,
        var fileSize:Long
    )

    suspend fun loadTsInfo(ts: TsSegment,headers: Headers?) {
        withContext(Dispatchers.IO) {
            val response = NetUtils.client.head(ts.url) {
                headers?.let {
                    it.forEach { key, listC ->
                        this.headers.appendAll(key, listC)
                    }
                }
            }

            // Retries after 300 ms until errors reaches 3; the third failure falls through and
            // records the failed response's headers.
            if (!response.status.isSuccess()) {
                ts.errors+=1
                if(ts.errors<3)
                {
                    delay(300)
                    loadTsInfo(ts, headers)
                    return@withContext
                }
            }

            // A missing Content-Length is stored as -1.
            ts.fileSize = response.contentLength() ?: -1L
            ts.acceptRange = response.headers["Accept-Ranges"]?.contains("bytes", ignoreCase = true) ?: false
        }
    }
}
