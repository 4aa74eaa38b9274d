package cn.nr19.browser.core.download

/**
 * One byte range of a multipart download: [start]..[end] (end inclusive) and the bytes of it
 * already written.
 */
data class DownloadSegment(
    val start: Long,
    val end: Long,
    var downloaded: Long
) {
    fun length(): Long = end - start + 1L
}
