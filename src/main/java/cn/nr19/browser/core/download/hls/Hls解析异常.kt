package cn.nr19.browser.core.download.hls

/**
 * M3U8 解析阶段的专用异常。
 */
class Hls解析异常(message: String) : IllegalStateException(message)
