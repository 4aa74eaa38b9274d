/*
 * Encryption settings for segments: the method plus an optional key URI, IV bytes and key format.
 */
package app.hls

import cn.nr19.browser.core.download.hls.Hls加密方法

data class HlsKey(
    val method: Hls加密方法,
    val keyUri: String?,
    val iv: ByteArray?,
    val keyFormat: String?
) {
    /**
     * contentToString prints the IV's bytes instead of the array reference, and prints null when
     * the IV is absent.
     */
    override fun toString(): String =
        "Hls加密(方法=$method, keyUri=$keyUri, iv=${iv.contentToString()}, keyformat=$keyFormat)"
}
