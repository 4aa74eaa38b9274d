/*
 * Downloads an HLS stream into one file and reports completion through a Flow. `start` runs
 * `downloadM3u8`, which first reads a cached segment list from `m3u8.json`, or builds one with
 * `getTsList` and writes it there. It then fetches any missing segments in concurrent groups and
 * joins them with `mergeParts`. The cache directory sits beside the target and is named from the
 * URL's hash, so a later run can reuse segments already on disk.
 */
package cn.obsavan.mtools.net.download.file

import cn.obsavan.mtools.net.NetUtils
import cn.obsavan.mtools.net.download.DownloadItem
import cn.nr19.mdown.io.GetFileInfoFailed
import cn.nr19.mdown.io.HandleFileFailed
import event.DownState
import io.ktor.http.l_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem.Companion.SYSTEM
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer
import okio.use
import utils.absoluteUrl
import utils.textAfter
import utils.textBefore
import utils.writeText

/**
 * Sets the size of each concurrent download group; `chunked` throws IllegalArgumentException if
 * this is zero or negative.
 */
class MDownTask(
    val threadCount: Int = 5,
) {
    /**
     * `position` is the segment's index and its part-file name. `time` is the running EXTINF total
     * including this segment, so durations 4.0 and 6.0 give times 4.0 and 10.0.
     */
    @Serializable data class TS(
        val url: String,
        val position: Int,
        val time: Double,
        var errors: Int = 0,
        var acceptRange: Boolean = false,
        var fileSize: Long = 0
    )

    /**
     * Serialized as the cached `m3u8.json`; `key` holds the fetched key body as text and `iv` the
     * raw attribute value.
     */
    @Serializable class M3U8(
        var key: String? = null,
        var iv: String? = null,
        var list: List<TS>? = null,
    )

    /**
     * With null text, fetches `url` and parses the result. A master playlist is replaced by the
     * parse of its first variant that fetches, with relative links resolved against that variant's
     * URL.
     */
    suspend fun getTsList(text: String?, url: String, headers: l_2): M3U8 {
        val txt = text ?: run {
            val fetched = NetUtils.get(url, headers)
            return getTsList(fetched, url, headers)
        }

        val playlist = M3U8()
        val tsList = ArrayList<TS>()
        var totalDuration = 0.0
        val lines = txt.split("\n")
        // 下一行是子 m3u8 地址
        var expectUrl = false
        // 下一行是 ts 分片地址
        var expectTs = false

        for (rawLine in lines) {
            // Trimming also strips the `\r` left by CRLF line endings after splitting on `\n`.
            val line = rawLine.trim()

            // Whatever line follows a STREAM-INF or EXTINF tag is taken as its URL, even if it is
            // blank or a comment.
            when {
                expectUrl -> {
                    val fullUrl = absoluteUrl(line, url)
                    expectUrl = false
                    val content = try {
                        NetUtils.get(fullUrl, headers)
                    } catch (e: Exception) {
                        null
                    }
                    if (content != null) {
                        // A failed variant fetch falls through to `continue`, so the next
                        // STREAM-INF entry gets tried.
                        return getTsList(content, fullUrl, headers)
                    }
                    continue
                }
                expectTs -> {
                    val fullUrl = absoluteUrl(line, url)
                    // Positions run contiguously from 0, which matches the `0 until count` loop in
                    // `mergeParts`.
                    tsList.add(TS(fullUrl, tsList.size, totalDuration))
                    expectTs = false
                    continue
                }
            }

            when {
                line.startsWith("#EXT-X-STREAM-INF:", ignoreCase = true) -> {
                    expectUrl = true
                }
                line.startsWith("#EXTINF:", ignoreCase = true) -> {
                    val afterColon = textAfter(line, ":")
                    // `#EXTINF:9.5,title` gives `9.5`, and a value with no comma is used whole. A
                    // non-numeric duration throws NumberFormatException.
                    val durationStr = if (afterColon != null) textBefore(afterColon, ",") ?: afterColon else null
                    totalDuration += durationStr?.toDouble() ?: 0.0
                    expectTs = true
                }
                line.startsWith("#EXT-X-KEY:", ignoreCase = true) -> {
                    val attrs = textAfter(line, ":")!!
                    // Attributes are split on every comma, and the `when` matches substrings in
                    // order, so an item containing METHOD never reaches the URI or IV branches.
                    val items = attrs.split(",")
                    for (item in items) {
                        when {
                            item.contains("METHOD", ignoreCase = true) -> {
                                val value = textAfter(item, "=") ?: ""
                                // Any METHOD value other than NONE without "AES" aborts the whole parse.
                                if (!value.contains("AES", ignoreCase = true) && !value.trim().equals("NONE", ignoreCase = true)) {
                                    throw GetFileInfoFailed("内容被加密读取")
                                }
                            }
                            item.contains("URI", ignoreCase = true) -> {
                                var value = textAfter(item, "=") ?: ""
                                // 去掉包裹地址的引号
                                if (value.startsWith("\"") || value.startsWith("'")) {
                                    // Drops the first and last characters, assuming the value ends
                                    // with the matching quote.
                                    value = value.substring(1, value.length - 1)
                                }
                                val keyUrl = absoluteUrl(value, url)
                                playlist.key = NetUtils.get(keyUrl, headers)
                            }
                            item.contains("IV", ignoreCase = true) -> {
                                playlist.iv = textAfter(item, "=") ?: ""
                            }
                        }
                    }
                }
                // Unlike the other tags, this match is case-sensitive.
                line.startsWith("#EXT-X-ENDLIST") -> {
                    break
                }
                line.startsWith("#EXT-X-DISCONTINUITY", ignoreCase = true) -> {
                    // Once segments exist, a discontinuity ends the list, so only the first run is
                    // kept; a discontinuity before any segment is ignored.
                    if (tsList.size > 0) break
                }
            }
        }

        playlist.list = tsList
        return playlist
    }

    /**
     * The cache directory sits beside the target file and is named by the MD5 hex of the whole
     * URL.
     */
    private fun cacheFileFor(dir: Path, url: String): Path {
        // `dir` is the target file path, so the cache directory becomes a sibling of the target.
        val parent = dir.parent ?: dir
        val hash = url.encodeUtf8().md5()
        val cachePath = parent / hash.hex()
        if (!SYSTEM.exists(cachePath)) {
            SYSTEM.createDirectories(cachePath)
        }
        return cachePath
    }

    /**
     * Overwrites `target` with parts `0..count-1` in order, silently skipping missing ones. Any
     * failure is rethrown as HandleFileFailed, and the outer catch wraps the inner one's exception
     * again.
     */
    private fun mergeParts(dir: Path, target: Path, count: Int, ext: String) {
        try {
            SYSTEM.delete(target, false)
            SYSTEM.sink(target).buffer().use { sink ->
                try {
                    for (i in 0 until count) {
                        val partFile = dir / "$i.$ext"
                        if (SYSTEM.exists(partFile)) {
                            SYSTEM.f(partFile)
                            SYSTEM.source(partFile).buffer().use { source ->
                                source.readAll(sink)
                            }
                        }
                    }
                    // Runs only after every part is copied, and removes the cached list too, so a
                    // rerun starts from scratch.
                    SYSTEM.deleteRecursively(dir)
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw HandleFileFailed("多线程下载时合并数据失败 = " + e.message, e)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw HandleFileFailed("多线程下载时合并数据失败 = ${e.message}", e)
        }
    }

    private suspend fun downloadM3u8(
        item: DownloadItem,
        task: MDownTask,
        producer: ProducerScope<DownState>
    ) {
        val cacheDir = cacheFileFor(item.filePath.toPath(), item.url)
        var playlist: M3U8? = null
        // 优先读取已缓存的分片列表
        withContext(Dispatchers.IO) {
            val cacheFile = cacheDir / "m3u8.json"
            if (SYSTEM.exists(cacheFile)) {
                // An unreadable or corrupt cache yields null, which leads to a fresh fetch below.
                playlist = try {
                    Json.decodeFromString(M3U8.serializer(), SYSTEM.read(cacheFile) { readUtf8() })
                } catch (e: Exception) {
                    null
                }
            }
        }
        // An empty cached list is also refetched and overwrites the cache file.
        if (playlist?.list.isNullOrEmpty()) {
            val fetched = task.getTsList(null, item.url, item.headers)
            writeText(cacheDir / "m3u8.json", Json.encodeToString(M3U8.serializer(), fetched))
            playlist = fetched
        }
        var downloaded = 0
        val headers = item.headers
        val tsList = playlist?.list ?: run {
            NetUtils.log("end 2")
            throw GetFileInfoFailed("无法读取文件")
        }
        // 按线程数分组并发下载尚未缓存的分片
        withContext(Dispatchers.IO) {
            // Groups run one after another, with the segments inside a group fetched concurrently;
            // 12 segments at 5 threads gives groups of 5, 5 and 2. A failure in any segment
            // propagates through `awaitAll` and ends the download.
            tsList.chunked(task.threadCount).forEach { group ->
                group.map { ts ->
                    async {
                        val part = cacheDir / "${ts.position}.ts"
                        // Segments already on disk are skipped, which lets an interrupted download
                        // resume.
                        if (!SYSTEM.exists(part)) {
                            NetUtils.download(ts.url, headers, part)
                        }
                    }
                }.awaitAll()
                downloaded += group.size
            }
        }
        mergeParts(cacheDir, item.filePath.toPath(), tsList.size, "ts")
        val target = item.filePath.toPath()
        val fileSystem = SYSTEM.takeIf { it.exists(target) }
        // Records 0 when the merged file does not exist.
        item.fileSize = fileSystem?.metadataOrNull(target)?.size ?: 0L
        producer.trySend(DownState.Complete(item.filePath))
    }


    /**
     * The block runs when the flow is collected. `close()` must come before the block returns or
     * callbackFlow fails; if `downloadM3u8` throws, the flow ends with that exception instead.
     */
    fun start(taskItem: DownloadItem): Flow<DownState> = callbackFlow {
        downloadM3u8(taskItem, this@MDownTask, this)
        close()
    }
}
