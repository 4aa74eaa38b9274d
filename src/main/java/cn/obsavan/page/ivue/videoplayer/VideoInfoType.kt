package cn.obsavan.page.ivue.videoplayer

/** What a player view reports to its listener: the play position moved, or full screen changed. */
enum class VideoInfoType {
    info_progress_change,
    info_fullscreen_change,
}
