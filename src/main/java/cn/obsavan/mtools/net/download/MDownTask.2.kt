/*
 * Turns an M3U8 playlist into an ordered list of segments with an optional key and IV, then
 * downloads those segments and joins them into one file at the save path. downloadM3u8 first reads
 * a parsed playlist cached in a per-URL directory beside the save path. If there is none, it
 * parses the playlist with getTsList and writes the result there as m3u8.json. It then calls
 * downloadSegments on the IO dispatcher and mergeSegments to concatenate the segments by index.
 * Last, it updates totalSize and sends a StartedEvent.
 */
package cn.obsavan.mtools.net.download

import cn.obsavan.mtools.net.Downloader
import cn.nr19.mdown.io.GetFileInfoFailed
import cn.nr19.mdown.io.HandleFileFailed
import common.AppConfig
import common.FileIo
import event.DownloadEvent
import util.StringUtils
import util.UrlUtils
import io.ktor.http.l_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.m_2
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer

class MDownTask(val threads: Int = AppConfig.threadCount) {

    companion object {
        /** 计算 M3U8 ts 列表的存储目录（MD5 去重） */
        @JvmStatic
        fun cacheFileFor(dir: Path, url: String): Path {
            // Segment directory sits beside the save path. It is named by the MD5 of the whole
            // URL.
            val parentDir = dir.parent ?: dir
            // The same URL always hashes to the same 32-character hex name, so a rerun finds the
            // cached m3u8.json and any segments already in that directory.
            val md5Hex   = url.encodeUtf8().md5().hex()
            val m = parentDir / md5Hex
            // Created here so later writes of m3u8.json and the segment files have an existing
            // parent.
            if (!FileSystem.SYSTEM.exists(m)) FileSystem.SYSTEM.createDirectories(m)
            return m
        }

        @JvmStatic
        suspend fun downloadM3u8(
            item: TaskItem,
            task: MDownTask,
            events: m_2<DownloadEvent>
        ) {
            val cacheFile = cacheFileFor(item.savePath().toPath(), item.url)
            var m3u8: MDownTask.M3U8? = null
            withContext(Dispatchers.IO) {
                m3u8 = readCachedPlaylist(cacheFile)
            }
            // A missing or empty cached list forces a fresh parse, and the fresh result overwrites
            // m3u8.json.
            if (m3u8?.list.isNullOrEmpty()) {
                m3u8 = task.getTsList(null, item.url, item.headers())
                FileIo.write(
                    cacheFile / "m3u8.json", 
                    Json.encodeToString(MDownTask.M3U8.serializer(), m3u8 as M3U8)
                )
            }

            val headers = item.headers()
            // The mutable holder is passed by reference, so downloadSegments can change the value
            // it holds.
            val offset = Ref.IntRef()

            val m3u8Obj = m3u8
            val list = m3u8Obj?.list
            if (m3u8Obj == null || list == null) {
                val builder = StringBuilder("mlog:")
                builder.append("end 2")
                builder.append(",")
                // Drops the trailing comma, so the printed line is "mlog:end 2".
                if (builder.isNotEmpty()) builder.deleteCharAt(builder.length - 1)
                print(builder.append("\n").toString())
                throw cn.nr19.mdown.io.GetFileInfoFailed("无法读取文件")
            }

            withContext(Dispatchers.IO) {
                downloadSegments(task, list, offset, events, item, cacheFile, m3u8Obj, headers)
            }

            // mergeSegments expects segment files named 0.ts up to (size-1).ts in this directory.
            val totalNum = list.size
            mergeSegments(cacheFile, item.savePath().toPath(), totalNum, "ts")

            // 更新 totalSize 为合并后大小
            item.totalSize = (item.savePath().toPath()).let { p ->
                if (FileSystem.SYSTEM.exists(p)) FileSystem.SYSTEM.metadataOrNull(p)?.size ?: 0L else 0L
            }

            // trySend does not suspend; if the channel cannot take the event, it is not delivered.
            events.trySend(DownloadEvent.StartedEvent(item.savePath()))
        }

        /** 按序号把分段文件合并到 target，再删除分段目录 */
        @JvmStatic
        fun mergeSegments(dir: Path, target: Path, count: Int, ext: String) {
            try {
                // mustExist is false, so a missing target is not an error, and the output always
                // starts empty.
                FileSystem.SYSTEM.delete(target, false)
                FileSystem.SYSTEM.sink(target).buffer().use { sink ->
                    try {
                        for (i in 0 until count) {
                            val tsFile = dir / "$i.$ext"
                            // A missing segment file is skipped without error, and the segments
                            // after it are still appended in order.
                            if (FileSystem.SYSTEM.exists(tsFile)) {
                                FileSystem.SYSTEM.metadata(tsFile)
                                FileSystem.SYSTEM.source(tsFile).buffer().use { source ->
                                    source.readAll(sink)
                                }
                            }
                        }
                        // The segment directory, m3u8.json included, is removed only after every
                        // index has been copied.
                        FileSystem.SYSTEM.deleteRecursively(dir)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw HandleFileFailed("多线程下载时合并数据失败 = " + e.message, e)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                throw HandleFileFailed("多线程下载时合并数据失败 = " + e.message, e)
            }
        }
    }

    @Serializable
    class TS(val url: String ,val position: Int,val time: Double ) {
        /**
         * These body properties have initializers, so they are serialized with the constructor
         * ones and also count in equals and hashCode, which means changing them changes a TS's
         * equality.
         */
        var errors = 0
        var acceptRange = false
        var fileSize = 0L

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TS) return false
            if (this.url != other.url) return false
            if (this.position != other.position) return false
            // Double.compareTo treats NaN as equal to NaN, which matches Double.hashCode.
            if (this.time.compareTo(other.time) != 0) return false
            if (this.errors != other.errors) return false
            if (this.acceptRange != other.acceptRange) return false
            if (this.fileSize != other.fileSize) return false
            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + position.hashCode()
            result = 31 * result + time.hashCode()
            result = 31 * result + errors.hashCode()
            result = 31 * result + acceptRange.hashCode()
            result = 31 * result + fileSize.hashCode()
            return result
        }

        override fun toString(): String =
            "TS(url=$url, position=$position, time=$time, errors=$errors, acceptRange=$acceptRange, fileSize=$fileSize)"
    }

    /**
     * 获取m3u8里所有ts在list
     */
    suspend fun getTsList(ct: String?,curl: String,header: l_2): M3U8 {
        // A non-null ct is parsed as is, with no fetch.
        val content = ct ?: Downloader.fetch(curl,header)
        return getTsList(content,curl,header)
    }

    /**
     * The parser is a state machine on i: 0 is a normal line, 1 means the next line is a variant
     * playlist URL, and 2 means the next line is a segment URL. Relative URLs are resolved against
     * curl.
     */
    private suspend fun getTsList(content:String,curl: String,header: l_2): M3U8 {
        val m3u8 = M3U8()
        val list = mutableListOf<TS>()
        var i = 0
        var number = 0.0
        var variantFailed = false
        for(ts0 in content.split("\n")) {
            val ts = ts0.trim()
            // The first variant that fetches without error is parsed recursively with its own URL
            // as base, and any segments already collected are discarded.
            if(i == 1) {
                i = 0
                val aurl = UrlUtils.resolve(ts,curl)
                val m = try{
                    Downloader.fetch(aurl,header)
                }catch (ex:Exception){
                    variantFailed = true
                    null
                }
                if (m != null) {
                    return getTsList(m,aurl,header)
                }
                // When a variant fetch fails, parsing goes on with the following lines, so a later
                // variant can still be tried.
                continue

            }else if(i == 2){
                // time is the running total including this segment, so "#EXTINF:10.0," then
                // "#EXTINF:5.5," gives times 10.0 and 15.5.
                list.add(TS(UrlUtils.resolve(ts,curl),list.size,number))
                i = 0
                continue
            }
            if(ts.startsWith("#EXT-X-STREAM-INF:",true)){
                i = 1
                continue
            }else if(ts.startsWith("#EXTINF:",true)){
                i = 2

                val aNumber = StringUtils.substringAfter(ts,":")?.let { StringUtils.substringBefore(it,",") ?: it}
                number += (aNumber?.toDouble() ?: 0.0)

                continue
            }else if (ts.startsWith("#EXT-X-KEY:",true)){
                // Attributes are split on commas. A METHOD value other than AES or NONE throws.
                val aurl = StringUtils.substringAfter(ts,":")!!.split(",")

                for(a in aurl) {
                    if(a.contains("METHOD",true)){
                        val b = StringUtils.substringAfter(a,"=") ?: ""
                        if(!b.contains("AES",true) && !b.contains("NONE",true)) {
                            throw GetFileInfoFailed("内容被加密读取")
                        }
                    }else if (a.contains("URI",true)){
                        var kUrl = StringUtils.substringAfter(a,"=") ?: ""
                        // The first and last characters are dropped, on the assumption that a
                        // closing quote matches the opening one.
                        if(kUrl.startsWith("\"") || kUrl.startsWith("'")){
                            kUrl = kUrl.substring(1, kUrl.length - 1)
                        }
                        // The key is stored as the text that the fetch returns.
                        m3u8.key = Downloader.fetch(kUrl.let { UrlUtils.resolve(it,curl) },header)
                    }else if (a.contains("IV",true)){
                        m3u8.iv = StringUtils.substringAfter(a,"=") ?: ""
                    }
                }
                continue
            }
            // ENDLIST is matched case-sensitively. DISCONTINUITY ends parsing only once some
            // segment exists, so only the segments before the first break are kept.
            if (ts.startsWith("#EXT-X-ENDLIST") || (ts.startsWith("#EXT-X-DISCONTINUITY",true) && list.size > 0)) {
                break
            }
            i = 0
        }
        // An empty list with no failed variant is returned rather than thrown, and downloadM3u8
        // will parse it again on the next run.
        if (list.isEmpty() && variantFailed) {
            throw GetFileInfoFailed("无法读取文件")
        }
        m3u8.list = list
        return m3u8
    }

    @Serializable
    class M3U8{
        /**
         * These mutable fields are what m3u8.json stores.
         */
        var key: String? = null
        var iv: String? = null
        var list: List<TS>? = null
    }
}
