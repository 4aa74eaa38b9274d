/*
 * A byte range with a required length and an optional start offset.
 */
package app.hls

data class HlsByteRange(
    val start: Long?,
    val length: Long
) {
    /** 长度在前、起始在后参与哈希。 */
    override fun hashCode(): Int = length.hashCode() * 31 + (start?.hashCode() ?: 0)

    override fun toString(): String = "Hls字节范围(长度=$length, 起始=$start)"
}
