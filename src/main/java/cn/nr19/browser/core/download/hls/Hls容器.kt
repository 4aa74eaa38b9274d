/*
 * Tells whether HLS media segments are MPEG transport streams or fragmented MP4.
 */
package cn.nr19.browser.core.download.hls

enum class Hls容器 {
    TS,
    FMP4
}
