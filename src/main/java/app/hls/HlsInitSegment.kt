/*
 * Pairs an initialization segment URI with an optional byte range within it.
 */
package app.hls

data class HlsInitSegment(
    val uri: String,
    val byteRange: HlsByteRange?
) {
    override fun toString(): String = "Hls初始化段(uri=$uri, 字节范围=$byteRange)"
}
