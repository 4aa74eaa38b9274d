/*
 * Lists the encryption methods an HLS stream can use: none, AES-128, or SAMPLE-AES.
 */
package cn.nr19.browser.core.download.hls

enum class Hls加密方法 {
    NONE,
    AES_128,
    SAMPLE_AES
}
