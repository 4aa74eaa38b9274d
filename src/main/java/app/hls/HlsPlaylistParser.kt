/*
 * Parses HLS playlist text into either a master playlist of variant streams or a media playlist of
 * segments, resolving each URI it reads against the playlist's base URL. parse walks the lines
 * once and keeps tag state such as the current key, init map, pending byte range, next EXTINF
 * duration and media sequence, and each following URI line consumes that state. Attribute lists,
 * byte ranges, URLs and IV hex strings are handled by helper functions that parse calls. Invalid
 * input raises Hls解析异常.
 */
package app.hls

import cn.nr19.browser.core.download.hls.Hls加密方法
import cn.nr19.browser.core.download.hls.Hls容器
import cn.nr19.browser.core.download.hls.Hls解析异常
import java.net.URI

object HlsPlaylistParser {

    /**
     * When the last segment's URI ends in one of these extensions and no init map exists, the
     * playlist is classed as fragmented MP4 rather than TS.
     */
    val mediaExtensions = setOf("m4s", "mp4", "m4v", "m4a", "cmfv", "cmfa")

    fun parse(text: String, baseUrl: String): HlsPlaylist {
        // Strips a leading BOM, turns CRLF and lone CR into LF, and trims each line so tag
        // matching ignores surrounding whitespace.
        val lines = text.trimStart('\uFEFF').replace("\r\n", "\n").replace('\r', '\n').split('\n').map { it.trim() }
        // The EXTM3U header is accepted on any line, not only the first.
        if (lines.none { it.equals("#EXTM3U", true) }) throw Hls解析异常("不是有效的 HLS 播放列表")

        var key: HlsKey? = null
        var initSegment: HlsInitSegment? = null
        var byteRange: HlsByteRange? = null
        var byteRangeStart = 0L
        var mediaSequence = 0L
        // NaN means no EXTINF has been seen since the last segment; a URI line only becomes a
        // segment while this holds a number.
        var duration = Double.NaN
        var endList = false
        var playlistType = ""
        var iFramesOnly = false
        var hasVariants = false
        val variants = ArrayList<HlsVariant>()
        val segments = ArrayList<HlsSegment>()
        var pendingBandwidth = 0L
        var pendingResolution = 0
        // Set after STREAM-INF so that the next non-tag line is taken as that variant's URI.
        var waitingUri = false

        lines.forEach { line ->
            if (line.isEmpty()) return@forEach
            if (waitingUri) {
                if (!line.startsWith("#")) {
                    variants += HlsVariant(resolveUrl(baseUrl, line), pendingBandwidth, pendingResolution)
                    pendingBandwidth = 0L
                    pendingResolution = 0
                    waitingUri = false
                }
                // While waiting, tag lines are dropped entirely, so a KEY or MAP between
                // STREAM-INF and its URI is never applied.
                return@forEach
            }
            when {
                line.startsWith("#EXT-X-STREAM-INF:", true) -> {
                    hasVariants = true
                    val attrs = parseAttributes(line.substringAfter(':', line))
                    // BANDWIDTH wins; AVERAGE-BANDWIDTH is used only when BANDWIDTH is missing or
                    // not numeric.
                    pendingBandwidth = attrs.value("BANDWIDTH")?.toLongOrNull() ?: attrs.value("AVERAGE-BANDWIDTH")?.toLongOrNull() ?: 0L
                    // Keeps the height: RESOLUTION=1280x720 gives 720, and a malformed value gives
                    // 0.
                    pendingResolution = attrs.value("RESOLUTION")?.substringAfter('x', "")?.substringBefore(',')?.toIntOrNull() ?: 0
                    waitingUri = true
                }
                // I-frame variant streams are ignored
                line.startsWith("#EXT-X-I-FRAME-STREAM-INF:", true) -> {}
                line.startsWith("#EXTINF:", true) ->
                    duration = line.substringAfter(':', line).substringBefore(',').toDoubleOrNull() ?: 0.0
                line.startsWith("#EXT-X-BYTERANGE:", true) ->
                    byteRange = parseByteRange(line.substringAfter(':', line).trim().trim('"'))
                line.startsWith("#EXT-X-KEY:", true) -> {
                    val attrs = parseAttributes(line.substringAfter(':', line))
                    val method = (attrs.value("METHOD") ?: "NONE").uppercase()
                    // The key stays in force for every later segment until another KEY tag
                    // replaces it; a missing METHOD counts as NONE and clears it.
                    key = if (method == "NONE") null else HlsKey(
                        method = when {
                            method == "AES-128" -> Hls加密方法.AES_128
                            // Any method starting with SAMPLE-AES, such as SAMPLE-AES-CTR, maps to
                            // SAMPLE_AES.
                            method.startsWith("SAMPLE-AES") -> Hls加密方法.SAMPLE_AES
                            else -> throw Hls解析异常("不支持的加密方式: $method")
                        },
                        keyUri = attrs.value("URI")?.let { resolveUrl(baseUrl, it) },
                        iv = attrs.value("IV")?.let(::hexToBytes),
                        keyFormat = attrs.value("KEYFORMAT"),
                    )
                }
                line.startsWith("#EXT-X-MAP:", true) -> {
                    val attrs = parseAttributes(line.substringAfter(':', line))
                    attrs.value("URI")?.let {
                        // A MAP without URI is ignored, so the previous init segment stays in
                        // force.
                        initSegment = HlsInitSegment(resolveUrl(baseUrl, it), attrs.value("BYTERANGE")?.let(::parseByteRange))
                    }
                }
                line.startsWith("#EXT-X-MEDIA-SEQUENCE:", true) ->
                    mediaSequence = line.substringAfter(':', line).trim().toLongOrNull() ?: 0L
                line.startsWith("#EXT-X-ENDLIST", true) -> endList = true
                line.startsWith("#EXT-X-PLAYLIST-TYPE:", true) ->
                    playlistType = line.substringAfter(':', line).trim().uppercase()
                line.startsWith("#EXT-X-I-FRAMES-ONLY", true) -> iFramesOnly = true
                // URI lines without a preceding EXTINF are skipped.
                !line.startsWith("#") -> if (!duration.isNaN()) {
                    // A byte range without an offset continues where the previous one ended
                    val range = byteRange?.let { r -> HlsByteRange(r.start ?: byteRangeStart, r.length) }
                    // Example: 1000@0 then 500 gives the second range start 1000, and the next
                    // offset becomes 1500.
                    if (range != null) byteRangeStart = (range.start ?: 0L) + range.length
                    segments += HlsSegment(resolveUrl(baseUrl, line), duration, mediaSequence++, key, range, initSegment)
                    byteRange = null; duration = Double.NaN
                }
            }
        }

        // Any STREAM-INF makes the result a master playlist, and segments parsed alongside are
        // discarded.
        if (hasVariants) {
            if (variants.isEmpty()) throw Hls解析异常("主播放列表没有可用流")
            return HlsPlaylist.MasterPlaylist2(variants)
        }
        if (segments.isEmpty()) throw Hls解析异常("播放列表没有分片")
        // Finished when ENDLIST was seen or the type is VOD; otherwise the playlist is treated as
        // live.
        val finished = endList || playlistType == "VOD"
        // The container comes from the first init map's extension when there is one, else from the
        // last segment's extension.
        val initUri = segments.firstNotNullOfOrNull { it.initSegment?.uri }
        val segmentFormat = when {
            initUri != null -> mapInitFormat(initUri)
            segments.isNotEmpty() -> {
                val uri = segments.last().uri.substringBefore('?').substringBefore('#')
                if (uri.substringAfterLast('.', uri).lowercase() in mediaExtensions) Hls容器.FMP4 else Hls容器.TS
            }
            else -> Hls容器.TS
        }
        return HlsPlaylist.MediaPlaylist2(segments, finished, segmentFormat, iFramesOnly)
    }

    /**
     * Quoted values may use double or single quotes and keep commas and inner spaces; unquoted
     * values end at the next comma and are trimmed. Example: METHOD=AES-128,URI="k?a=1,b" gives
     * METHOD to AES-128 and URI to k?a=1,b. A repeated key keeps the later value.
     */
    fun parseAttributes(text: String): LinkedHashMap<String, String> {
        val out = linkedMapOf<String, String>()
        val value = text.trim()
        var i = 0
        while (i < value.length) {
            while (i < value.length && (value[i] == ',' || value[i].isWhitespace())) i++
            val eq = value.indexOf('=', i)
            // Trailing text with no '=' ends parsing.
            if (eq < 0) break
            val key = value.substring(i, eq).trim()
            i = eq + 1
            // A key with nothing after '=' maps to an empty string.
            if (i >= value.length) {
                out[key] = ""
                return out
            }
            val parsed = if (value[i] == '"' || value[i] == '\'') {
                val quote = value[i]
                i++
                val start = i
                while (i < value.length && value[i] != quote) i++
                val body = value.substring(start, i)
                // An unterminated quote takes the rest of the text as the value.
                if (i < value.length) i++
                body
            } else {
                val start = i
                while (i < value.length && value[i] != ',') i++
                value.substring(start, i).trim()
            }
            if (key.isNotEmpty()) out[key] = parsed
        }
        return out
    }

    /**
     * Case-insensitive lookup that returns the first matching entry in map order.
     */
    fun Map<String, String>.value(name: String): String? = entries.firstOrNull { it.key.equals(name, true) }?.value

    /**
     * "1000@500" gives length 1000 and start 500; "1000" or a non-numeric offset gives a null
     * start, which parse fills from the previous range's end. A non-numeric length throws.
     */
    fun parseByteRange(text: String): HlsByteRange {
        val clean = text.trim().trim('"')
        val length = clean.substringBefore('@').trim().toLongOrNull() ?: throw Hls解析异常("无法解析 BYTERANGE: $text")
        val start = if (clean.contains('@')) clean.substringAfter('@').trim().toLongOrNull() else null
        return HlsByteRange(start, length)
    }

    fun resolveUrl(baseUrl: String, value: String): String {
        val raw = value.trim().trim('"').trim('\'')
        // Absolute http, https and data URIs are returned unchanged.
        if (raw.startsWith("http://", true) || raw.startsWith("https://", true) || raw.startsWith("data:", true)) return raw
        return try {
            val base = URI(baseUrl)
            // A protocol-relative "//cdn/x.ts" takes the base URL's scheme.
            val resolved = if (raw.startsWith("//")) URI("${base.scheme}:$raw") else base.resolve(raw)
            val result = resolved.toString()
            // The base query is carried over when the reference has none, so base .../a.m3u8?t=1
            // with "s.ts" gives .../s.ts?t=1.
            if (!base.rawQuery.isNullOrBlank() && resolved.rawQuery.isNullOrBlank() && !raw.contains('?')) "$result?${base.rawQuery}" else result
        } catch (_: Exception) {
            // String-based fallback for when URI parsing throws, with the same query carry-over.
            val clean = baseUrl.substringBefore('#')
            val query = clean.substringAfter('?', "")
            val root = clean.substringBefore('?')
            val out = when {
                // Root-relative paths keep only the scheme and host of the base.
                raw.startsWith("/") -> {
                    val i = root.indexOf("://")
                    val slash = if (i >= 0) root.indexOf('/', i + 3) else -1
                    (if (slash >= 0) root.substring(0, slash) else root) + raw
                }
                else -> root.substringBeforeLast('/', root) + "/" + raw
            }
            if (query.isNotEmpty() && !raw.contains('?')) "$out?$query" else out
        }
    }

    /**
     * Drops an optional 0x and any non-hex characters, then left-pads to 32 digits, so "0x1" gives
     * fifteen zero bytes then 0x01; more than 32 digits throws.
     */
    private fun hexToBytes(value: String): ByteArray {
        val clean = value.trim()
            .let { if (it.startsWith("0x") || it.startsWith("0X")) it.substring(2) else it }
            .filter { it in "0123456789abcdefABCDEF" }
        if (clean.length > 32) throw Hls解析异常("IV 长度无效")
        val padded = clean.padStart(32, '0')
        return ByteArray(16) { i -> padded.substring(i * 2, i * 2 + 2).toInt(16).toByte() }
    }

    /**
     * Init URIs ending in ts, m2ts or mpegts mean TS; any other extension means FMP4.
     */
    private fun mapInitFormat(uri: String): Hls容器 {
        val clean = uri.substringBefore('?').substringBefore('#')
        return when (clean.substringAfterLast('.', clean).lowercase()) {
            "mpegts", "ts", "m2ts" -> Hls容器.TS
            else -> Hls容器.FMP4
        }
    }
}
