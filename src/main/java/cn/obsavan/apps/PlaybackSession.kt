package cn.obsavan.apps

/**
 * 媒体播放状态：App 在主进程注册熄屏广播时置为 true（同时表示广播已注册），
 * 全部界面进入后台时清除并记一次生命周期变化。
 */
object PlaybackSession {

    var isMediaPlaying = false

    // 进入后台时清除 isMediaPlaying 的次数
    var lifecycle_alter = 0
}
