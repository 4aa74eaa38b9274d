/*
 * Downloads an HLS stream and assembles it into one output file. A master playlist is resolved to
 * its highest-bandwidth media playlist, and all segment keys are checked up front. Each segment
 * and each distinct init section is then fetched, decrypted if AES-128 and saved to its own file
 * in a working directory, with retries and a key cache shared under a mutex. mergeSegments reads
 * those files by index, so every segment file and referenced init file must exist before it runs.
 */
package cn.nr19.browser.core.download.impl

import cn.nr19.browser.core.download.DownloadProgress
import cn.nr19.browser.core.download.DownloadFile
import cn.nr19.browser.core.download.DownloadSource
import cn.nr19.browser.core.download.DownloadTask
import cn.nr19.browser.core.download.下载类型
import cn.nr19.browser.core.download.hls.Hls加密方法
import cn.nr19.browser.core.download.hls.Hls容器
import cn.nr19.browser.core.download.hls.Hls解析异常
import app.hls.HlsByteRange
import app.hls.HlsInitSegment
import app.hls.HlsPlaylist
import app.hls.HlsPlaylistParser
import app.hls.HlsSegment
import app.hls.HlsVariant
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.prepareGet
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer
import okio.use
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.milliseconds

/**
 * All HTTP requests go through the given client with the task's headers. Segment and init files
 * already on disk with content are reused, so a rerun skips finished work.
 */
class M3u8Downloader(
    private val client: HttpClient
) : DownloadSource {

    override val type: 下载类型 = 下载类型.M3U8

    /**
     * runDownload is called inside the channelFlow producer with this downloader and the task;
     * being a cold flow, nothing is fetched until it is collected.
     */
    override fun startDownload(task: DownloadTask): Flow<DownloadProgress> = channelFlow {
        runDownload(this@M3u8Downloader, task)
    }

    /**
     * 合并所有分片到输出文件：
     * 1. 清空输出文件
     * 2. 每段先写 init（若变化）再写段内数据
     */
    internal fun mergeSegments(
        playlist: HlsPlaylist.MediaPlaylist2,
        dir: Path,
        file: DownloadFile
    ) {
        // Truncating first makes a rerun overwrite instead of append; every later write uses the
        // explicit offset tracked in fileOffset.
        file.truncate(0L)
        var fileOffset = 0L
        // An init section is written only when it differs from the previous one written: segments
        // sharing one map get a single copy, while a sequence A, B, A writes A twice.
        var lastInitKey: String? = null

        playlist.segments.forEachIndexed { index, segment ->
            // 步骤1：若存在初始化段且与上一段不同，先写入初始化数据
            segment.initSegment?.let { init ->
                val initKey = initKey(init)
                if (initKey != lastInitKey) {
                    lastInitKey = initKey
                    fileOffset += writeSourceTo(
                        sink = file, offset = fileOffset,
                        sourceFile = initFile(dir, init))
                }
            }

            // 步骤2: 写入分片内容
            fileOffset += writeSourceTo(
                sink = file, offset = fileOffset,
                sourceFile = segmentFile(dir, index))
        }

        // A merge that wrote zero bytes in total fails.
        if (fileOffset <= 0L) throw Hls解析异常("合并后的文件为空")
    }

    /**
     * 在下载前一次性校验所有密钥：不支持 SAMPLE-AES 和非 identity 的密钥格式，AES-128 必须带密钥地址
     */
    internal fun validateKeys(segments: List<HlsSegment>) {
        segments.forEach { segment ->
            val key = segment.key ?: return@forEach
            if (key.method == Hls加密方法.SAMPLE_AES) throw Hls解析异常("不支持 SAMPLE-AES")
            val keyFormat = key.keyFormat
            // A null or blank KEYFORMAT counts as identity, and "identity" is accepted in any
            // letter case.
            if (keyFormat != null && keyFormat.isNotBlank() && !keyFormat.equals("identity", ignoreCase = true)) {
                throw Hls解析异常("不支持的密钥格式: $keyFormat")
            }
            // Keys with method NONE pass no matter what URI they carry.
            if (key.method == Hls加密方法.AES_128 && key.keyUri.isNullOrBlank()) {
                throw Hls解析异常("AES-128 缺少密钥地址")
            }
        }
    }

    /**
     * 分片文件已存在且非空时直接返回其大小；
     * 否则最多尝试 3 次，每次失败后等待递增的延迟时间
     */
    internal suspend fun downloadSegmentWithRetry(
        task: DownloadTask,
        segment: HlsSegment,
        file: Path,
        keyCache: HashMap<String, ByteArray>,
        keyMutex: Mutex,
        onProgress: (Long) -> Unit
    ): Long {
        // A non-empty file counts as finished; its size is returned without a fetch and without
        // any progress report.
        if (fileSystem.exists(file) && (fileSystem.metadataOrNull(file)?.size ?: 0L) > 0L) {
            return fileSystem.metadataOrNull(file)?.size ?: 0L
        }
        var lastError: Exception? = null
        repeat(3) { attempt ->
            // 下载中已上报的进度，结束时撤回
            var received = 0L
            try {
                val raw = fetchBytes(task, segment.uri, segment.byteRange) { bytes ->
                    received += bytes
                    onProgress(bytes)
                }
                val decrypted = decryptSegment(task, segment, raw, keyCache, keyMutex)
                // Writing to a .tmp file and then moving it keeps a partial write off the final
                // path, which the size check above would otherwise accept as complete.
                val tmp = "${file}.tmp".toPath()
                fileSystem.sink(tmp).buffer().use { it.write(decrypted) }
                if (fileSystem.exists(file)) fileSystem.delete(file, false)
                fileSystem.atomicMove(tmp, file)
                if (received != 0L) onProgress(-received)
                return decrypted.size.toLong()
            } catch (e: CancellationException) {
                if (received != 0L) onProgress(-received)
                // Cancellation is rethrown at once and never retried.
                throw e
            } catch (e: Exception) {
                if (received != 0L) onProgress(-received)
                lastError = e
            }
            // Waits 400 ms, 800 ms, then 1200 ms; the third wait also runs after the final
            // failure, before the throw.
            delay((attempt + 1) * 400L)
        }
        // Rethrows the error from the last failed attempt.
        throw lastError ?: Hls解析异常("分片下载失败: ${segment.uri}")
    }

    /**
     * 若已缓存则跳过，否则拉取并写文件
     */
    internal suspend fun downloadInit(task: DownloadTask, init: HlsInitSegment, dir: Path) {
        val file = initFile(dir, init)
        // Uses the same existing-file rule, but has no retry, so a fetch failure propagates to the
        // caller.
        if (fileSystem.exists(file) && (fileSystem.metadataOrNull(file)?.size ?: 0L) > 0L) return
        val data = fetchBytes(task, init.uri, init.byteRange, null)
        val tmp = "${file}.tmp".toPath()
        fileSystem.sink(tmp).buffer().use { it.write(data) }
        if (fileSystem.exists(file)) fileSystem.delete(file, false)
        fileSystem.atomicMove(tmp, file)
    }

    /**
     * 若是主播放列表，选择码率最高的变体后继续解析，最多嵌套 4 层
     */
    internal suspend fun resolveMediaPlaylist(task: DownloadTask): HlsPlaylist.MediaPlaylist2 {
        val url = task.url
        var playlist = HlsPlaylistParser.parse(fetchText(task, url), url)
        var depth = 0
        // Each master level picks the variant with the greatest bandwidth, breaking ties by
        // resolution. Up to four nested masters are followed; a fifth makes depth 5 and throws.
        while (playlist is HlsPlaylist.MasterPlaylist2) {
            depth++
            if (depth > 4) throw Hls解析异常("播放列表嵌套过深")
            val variant = playlist.variants.maxWithOrNull(
                compareBy<HlsVariant> { it.bandwidth }.thenBy { it.resolution }
            ) ?: throw Hls解析异常("主播放列表没有可用流")
            val variantUrl = variant.uri
            playlist = HlsPlaylistParser.parse(fetchText(task, variantUrl), variantUrl)
        }
        // The loop exits only once the parsed playlist is no longer a master.
        return playlist as HlsPlaylist.MediaPlaylist2
    }

    /**
     * 将源文件内容分块写入输出文件的指定偏移位置
     * @return 实际写入的字节数
     */
    private fun writeSourceTo(
        sink: DownloadFile,
        offset: Long,
        sourceFile: Path
    ): Long {
        return fileSystem.source(sourceFile).buffer().use { source ->
            val buffer = ByteArray(65536)
            var written = 0L
            while (true) {
                val read = source.read(buffer, 0, buffer.size)
                // Okio returns -1 at end of input, which ends the loop.
                if (read <= 0) break
                sink.writeAt(offset + written, buffer, read)
                written += read.toLong()
            }
            written
        }
    }

    /**
     * 带缓存的密钥获取，同一密钥只拉取一次，支持 data: URI
     */
    private suspend fun fetchKey(
        task: DownloadTask,
        uri: String,
        headers: MutableMap<String, ByteArray>,
        mutex: Mutex
    ): ByteArray {
        // Lookup and fetch both run under the lock, so segments sharing a key fetch it once while
        // the others wait. The map passed as headers is the key cache, keyed by key URI.
        mutex.withLock {
            headers[uri]?.let { return it }
            val bytes = if (uri.startsWith("data:", ignoreCase = true)) {
                decodeDataUri(uri)
            } else {
                fetchBytes(task, uri, null, null)
            }
            headers[uri] = bytes
            return bytes
        }
    }

    private suspend fun fetchBytes(
        task: DownloadTask,
        url: String,
        range: HlsByteRange?,
        onProgress: ((Long) -> Unit)?
    ): ByteArray {
        var body: ByteArray? = null
        client.prepareGet(url) {
            headers {
                for ((key, value) in task.headers) {
                    if (key.isNotBlank()) append(key, value)
                }
            }
            if (range != null) {
                // The Range end is inclusive: start 100 with length 50 sends bytes=100-149. A
                // missing start is taken as 0.
                val offset = range.start ?: 0L
                val end = range.length + offset - 1L
                header(HttpHeaders.Range, "bytes=$offset-$end")
            }
        }.execute { response ->
            val bytes = response.body<ByteArray>()
            // Progress is reported once, for the whole body, after it has been fully read.
            onProgress?.invoke(bytes.size.toLong())
            body = bytes
        }
        return body ?: error("空响应: $url")
    }

    private suspend fun fetchText(task: DownloadTask, url: String): String {
        // Decoded as UTF-8 regardless of the response charset.
        return String(fetchBytes(task, url, null, null), Charsets.UTF_8)
    }

    /**
     * - 无加密则直接返回原始字节
     * - 未给出 IV 时由分片序号生成
     * - 密钥可以是 16 字节原始数据，也可以是 32 位十六进制文本
     */
    private suspend fun decryptSegment(
        task: DownloadTask,
        segment: HlsSegment,
        raw: ByteArray,
        keyCache: MutableMap<String, ByteArray>,
        keyMutex: Mutex
    ): ByteArray {
        val key = segment.key ?: return raw
        // Segments with method NONE are returned unchanged.
        if (key.method == Hls加密方法.NONE) return raw
        val keyUri = key.keyUri ?: throw Hls解析异常("AES-128 缺少密钥地址")
        var secret = fetchKey(task, keyUri, keyCache, keyMutex)
        // Without an explicit IV, the sequence number fills the last 8 bytes big-endian: sequence
        // 5 gives fifteen zero bytes followed by 0x05.
        val iv = key.iv ?: ByteArray(16).also { bytes ->
            // 序号以大端写入后 8 字节
            var value = segment.sequenceNumber
            for (i in 15 downTo 8) {
                bytes[i] = (value and 0xFFL).toByte()
                value = value ushr 8
            }
        }
        // A key that is not 16 bytes is read as hex text: whitespace is trimmed, a 0x prefix is
        // dropped and exactly 32 hex digits are required. The cache keeps the raw bytes, so this
        // conversion repeats for each segment.
        if (secret.size != 16) {
            val hex = String(secret, Charsets.US_ASCII).trim().removePrefix("0x").removePrefix("0X")
            if (hex.length != 32 || !hex.all { it in "0123456789abcdefABCDEF" }) {
                throw Hls解析异常("密钥长度不是 16 字节: ${secret.size}")
            }
            secret = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        }
        require(iv.size == 16) { "IV 必须是 16 字节" }
        // doFinal strips the PKCS5 padding. A padding failure is an Exception, so the retry loop
        // catches it and downloads the segment again.
        return Cipher.getInstance("AES/CBC/PKCS5Padding").run {
            init(Cipher.DECRYPT_MODE, SecretKeySpec(secret, "AES"), IvParameterSpec(iv))
            doFinal(raw)
        }
    }

    companion object M3u8Helper {
        internal val fileSystem: FileSystem = FileSystem.SYSTEM
        internal val PROGRESS_INTERVAL = 500.milliseconds

        fun segmentFile(dir: Path, index: Int): Path {
            // Zero-padded to five digits, so index 42 becomes seg_00042; indexes above 99999
            // simply get longer names.
            return dir / ("seg_" + index.toString().padStart(5, '0'))
        }

        fun initFile(dir: Path, init: HlsInitSegment): Path {
            // The name is the unsigned hex of the init key's hashCode, so a segment and the merge
            // step derive the same path independently.
            return dir / ("init_" + initKey(init).hashCode().toUInt().toString(16))
        }

        fun initKey(init: HlsInitSegment): String {
            val range = init.byteRange
            // A missing byte range appears as "null|null" after the URI.
            return "${init.uri}|${range?.start}|${range?.length}"
        }

        fun decodeDataUri(uri: String): ByteArray {
            val comma = uri.indexOf(',')
            if (comma < 0) throw Hls解析异常("无法解析 data 密钥")
            // Index 5 skips the "data:" scheme, leaving the media type and parameters. Without a
            // base64 marker, the payload is used as raw UTF-8 bytes, with no percent-decoding.
            val meta = uri.substring(5, comma)
            val data = uri.substring(comma + 1)
            if (meta.contains("base64", ignoreCase = true)) {
                return Base64.getDecoder().decode(data)
            }
            return data.toByteArray(Charsets.UTF_8)
        }

        fun outputFileName(name: String?, url: String, container: Hls容器): String {
            // FMP4 yields mp4; every other container yields ts.
            val extension = if (container == Hls容器.FMP4) "mp4" else "ts"
            name?.takeUnless { it.isBlank() }?.let {
                val dot = it.lastIndexOf('.')
                // dot > 0 keeps names that start with a dot whole: "clip.m3u8" becomes "clip.ts",
                // but ".video" becomes ".video.ts".
                return (if (dot > 0) it.substring(0, dot) else it) + "." + extension
            }
            // Uses the last path segment after removing the query and fragment:
            // ".../a/index.m3u8?x=1" becomes "index.ts", and a trailing slash gives "download.ts".
            val path = url.substringBefore('?').substringBefore('#')
            var fileName = path.substringAfterLast('/')
            if (fileName.isBlank()) fileName = "download"
            val dot = fileName.lastIndexOf('.')
            return (if (dot > 0) fileName.substring(0, dot) else fileName) + "." + extension
        }
    }
}
