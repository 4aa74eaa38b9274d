package cn.nr19.browser.core.download

/**
 * A saved multipart index: the file's total size and its segments.
 */
data class DownloadSegments(
    val totalSize: Long,
    val segments: List<DownloadSegment>
) {
    /** Bytes written over all segments, each capped at its segment length. */
    val downloadedSize: Long
        get() = segments.sumOf { it.downloaded.coerceIn(0L, it.length()) }
}
