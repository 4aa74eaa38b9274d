package cn.nr19.browser.core.download.impl

/**
 * What the probe requests learned of a download: its size (-1 when unknown) and whether the
 * server serves byte ranges.
 */
internal data class HttpResponseInfo(
    val contentLength: Long,
    val acceptRanges: Boolean
)
