/*
 * One media segment: its URI, its duration in seconds and its sequence number, plus an optional
 * key, byte range and init segment.
 */
package app.hls

data class HlsSegment(
    val uri: String,
    val duration: Double,
    val sequenceNumber: Long,
    val key: HlsKey?,
    val byteRange: HlsByteRange?,
    val initSegment: HlsInitSegment?
) {
    override fun toString(): String =
        "Hls分片(uri=$uri, 时长秒=$duration, 序号=$sequenceNumber, 加密=$key, 字节范围=$byteRange, 初始化段=$initSegment)"
}
