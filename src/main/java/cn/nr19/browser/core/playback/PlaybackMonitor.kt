/*
 * Decides whether this app's media is still playing and, if so, starts the playback foreground
 * service or refreshes its notification. The screen-off receiver, startPlayback and isAudioPlaying
 * all stamp lastPlayTime. That timestamp and serviceRunning, which the service maintains, feed the
 * grace check. The service's own idle loop calls isAudioPlaying and reads lastPlayTime to decide
 * when to stop itself.
 */
package cn.nr19.browser.core.playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.AudioPlaybackConfiguration
import android.os.Build
import android.os.SystemClock
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.AppUtils
import cn.obsavan.mbrowser.R

/**
 * 后台播放检测：屏幕熄灭时判定本应用的媒体是否仍在播放，
 * 决定是否启动 [播放前台服务] 前台服务保活进程。
 *
 * 判定互补：
 * - activePlaybackConfigurations：本进程注册的媒体音频流。
 * - lastPlayTime 宽限：最近一次确认播放后的一段时间内仍视为播放中。
 * - serviceRunning：前台服务已运行时视为播放中。
 */
object PlaybackMonitor {

    val screenOffReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == Intent.ACTION_SCREEN_OFF) {
                // isAudioPlaying runs first and refreshes lastPlayTime as a side effect; when the
                // service is already running, startPlayback only refreshes its notification.
                if (isAudioPlaying(context) || serviceRunning) {
                    startPlayback(App.getString(R.string.正在播放))
                }
            }
        }
    }

    /** 最后一次确认播放的时刻 */
    @Volatile
    var lastPlayTime: Long = 0L

    /**
     * Written only by the service in its onCreate and onDestroy, and read here without locking.
     */
    @Volatile
    var serviceRunning: Boolean = false

    /**
     * 启动后台播放服务（保活进程 + 保持媒体会话）。
     * 服务已在运行时只更新通知标题。
     */
    fun startPlayback(title: String?) {
        // Stamped before the start, so the first idle check finds a fresh timestamp inside the 60
        // 000 ms grace even if no stream has been detected yet.
        lastPlayTime = SystemClock.elapsedRealtime()
        // Null, empty or blank titles fall back to the default string; the shared title is set
        // before the instance check, so both the refresh path and a fresh onCreate show it.
        val pageTitle = title?.takeIf { it.isNotBlank() } ?: App.getString(R.string.正在播放)
        播放前台服务.title = pageTitle

        val ctx = App.getContext()
        AppUtils.requestNotificationPermission()
        val running = 播放前台服务.instance
        // An existing instance only gets its notification and session title refreshed; no second
        // start is issued.
        if (running != null) {
            running.updateNotification()
            return
        }
        val intent = Intent(ctx, 播放前台服务::class.java)
        // An exception from a refused foreground start is swallowed, leaving serviceRunning false.
        runCatching { ctx.startForegroundService(intent) }
    }

    /** 未在播放时停止后台播放服务 */
    fun stopServiceIfIdle() {
        // Returns quietly when no application context can be obtained.
        val ctx = runCatching { App.getContext() }.getOrNull() ?: return
        if (isAudioPlaying(ctx)) return
        val app = App.getContext()
        app.stopService(Intent(app, 播放前台服务::class.java))
    }

    /** 综合判定：当前是否有需要后台保活的媒体（音频播放 或 服务运行中且仍在播放宽限期内） */
    fun isPlaybackActive(context: Context): Boolean {
        // Example: no stream, service running, last confirmed play 45 000 ms ago gives true; at 61
        // 000 ms it gives false.
        return isAudioPlaying(context) || (serviceRunning && SystemClock.elapsedRealtime() - lastPlayTime < PLAYBACK_GRACE_MS)
    }

    /**
     * 本进程有媒体/游戏/未知用途的活跃音频流时返回 true；
     * 无法取得 clientUid（API 31 以下或反射失败）时按本进程处理。
     * 没有任何活跃播放配置时以 isMusicActive 兜底。
     * 同时记录最后一次确认播放的时刻，供宽限判定使用。
     */
    fun isAudioPlaying(context: Context): Boolean {
        val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
        val configs = runCatching { am.activePlaybackConfigurations }.getOrDefault(emptyList())
        // Only media, game and unknown usages count; below API 31 every such stream counts as this
        // app's, and from API 31 the uid is compared with this process's uid.
        val ownPlayback = configs.any { cfg ->
            val usage = cfg.audioAttributes.usage
            (usage == AudioAttributes.USAGE_MEDIA || usage == AudioAttributes.USAGE_GAME ||
                    usage == AudioAttributes.USAGE_UNKNOWN) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                    (try {
                        AudioPlaybackConfiguration::class.java.getMethod("getClientUid").invoke(cfg) as Int
                    } catch (t: Throwable) {
                        // A failed reflective call yields null, and null != false is true, so that
                        // stream is treated as this app's.
                        null
                    })?.let { it == android.os.Process.myUid() } != false)
        }
        // isMusicActive is consulted only when the list is empty, so a non-empty list of foreign
        // or non-media streams yields false.
        val playing = ownPlayback || (configs.isEmpty() && am.isMusicActive)
        if (playing) lastPlayTime = SystemClock.elapsedRealtime()
        return playing
    }

    /** 停播后仍视为播放中的宽限窗口（毫秒） */
    const val PLAYBACK_GRACE_MS = 60_000L
}
