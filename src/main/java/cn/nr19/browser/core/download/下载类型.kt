package cn.nr19.browser.core.download

/**
 * Kind of transfer a download task performs.
 */
enum class 下载类型 {
    HTTP,   // 普通文件下载
    M3U8    // M3U8 流式视频下载
}
