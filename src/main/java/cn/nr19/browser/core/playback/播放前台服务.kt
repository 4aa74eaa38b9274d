/*
 * Foreground service that holds an ongoing low-importance notification and an active MediaSession,
 * both showing the shared title. onCreate publishes the instance and the serviceRunning flag,
 * registers the channel, builds the session, enters the foreground and schedules StopCheckRunnable
 * on the main looper. The runnable reposts itself every 8 seconds until neither a detected stream
 * nor the grace window holds, and then stops the service. onDestroy undoes the steps of onCreate,
 * while PlaybackMonitor writes title and calls updateNotification on the live instance.
 */
package cn.nr19.browser.core.playback

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import cn.obsavan.mbrowser.R
import compat.CoordinatorCompat
import keepalive.KeepAliveHelper

/**
 * 后台播放前台服务。
 *
 * 由 [PlaybackMonitor] 启动，持有前台服务通知以保活进程；
 * 并通过 [MediaSession] 同步播放状态。
 *
 * 停播自毁保底：
 * - 每 8 秒检查一次，未检测到音频且距最后一次确认播放超过 1 分钟即停止服务，避免裸跑前台服务。
 */
class 播放前台服务 : Service() {

    companion object {
        @Volatile
        var instance: 播放前台服务? = null
            /**
             * Set only in onCreate and cleared in onDestroy, so a non-null value means the service
             * is between those calls.
             */
            private set

        /** 当前通知显示的网页标题 */
        @Volatile
        var title: String = ""

        private const val PLAYBACK_CHANNEL_ID = "playback_background"
        private const val PLAYBACK_NOTIFICATION_ID = 1347174745
        /**
         * With the 60 000 ms grace, the service stops between 60 and 68 seconds after the last
         * confirmed play.
         */
        private const val CHECK_INTERVAL_MS = 8000L
    }

    inner class StopCheckRunnable : Runnable {
        override fun run() {
            // isAudioPlaying also refreshes lastPlayTime. Example: last play 55 s ago and silent,
            // so it reposts; the next run at 63 s stops the service.
            if (PlaybackMonitor.isAudioPlaying(this@播放前台服务) || SystemClock.elapsedRealtime() - PlaybackMonitor.lastPlayTime < PlaybackMonitor.PLAYBACK_GRACE_MS) {
                handler.postDelayed(this, CHECK_INTERVAL_MS)
            } else {
                // Stopping itself leads to onDestroy, which clears the flags and removes any
                // pending check.
                stopService(Intent(this@播放前台服务, 播放前台服务::class.java))
            }
        }
    }

    /**
     * Bound to the main looper, so checks run on the main thread alongside the lifecycle
     * callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val idleChecker = StopCheckRunnable()
    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // Published first, so later startPlayback calls refresh the notification instead of
        // issuing another start.
        instance = this
        PlaybackMonitor.serviceRunning = true
        KeepAliveHelper.onPlaybackStart()
        val nm = getSystemService(NotificationManager::class.java)
        // Creating a channel with an existing ID does not duplicate it, so every onCreate can call
        // this.
        val channel = NotificationChannel(
            PLAYBACK_CHANNEL_ID,
            getString(R.string.后台播放),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.后台播放说明)
            setShowBadge(false)
        }
        nm.createNotificationChannel(channel)

        val session = MediaSession(this, "mbrowser-playback").apply {
            setMetadata(
                MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                    .build()
            )
            // Reported as playing with an unknown position; nothing in this class changes the
            // state afterwards.
            setPlaybackState(
                PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_PLAY_PAUSE)
                    .setState(PlaybackState.STATE_PLAYING, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f)
                    .build()
            )
            isActive = true
        }
        mediaSession = session

        val notification = buildNotification()
        // From API 29 the start goes through CoordinatorCompat; below that, the fixed notification
        // ID is passed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CoordinatorCompat.startForegroundCompat(this, notification)
        } else {
            startForeground(PLAYBACK_NOTIFICATION_ID, notification)
        }
        // First idle check runs 8 seconds after creation.
        handler.postDelayed(idleChecker, CHECK_INTERVAL_MS)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        updateNotification()
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then reruns with the stored title.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Removed first, so no pending check runs against a released session.
        handler.removeCallbacks(idleChecker)
        mediaSession?.isActive = false
        mediaSession?.release()
        mediaSession = null
        PlaybackMonitor.serviceRunning = false
        instance = null
        KeepAliveHelper.onPlaybackStop()
        // STOP_FOREGROUND_REMOVE also takes down the notification.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    private fun buildNotification(): Notification {
        // Falls back to an explicit activity class name when the package has no launch intent.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
            ?: Intent().setClassName(packageName, "cn.obsavan.ativitity.MainActivity")
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // FLAG_IMMUTABLE is required for PendingIntents from API 31; FLAG_UPDATE_CURRENT keeps the
        // single request-code-0 intent current across rebuilds.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pi = PendingIntent.getActivity(this, 0, launchIntent, flags)

        return NotificationCompat.Builder(this, PLAYBACK_CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(getString(R.string.正在后台播放))
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentIntent(pi)
            .setOngoing(true)
            .setSilent(true)
            .setOnlyAlertOnce(true)
            .setCategory(Notification.CATEGORY_TRANSPORT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
    }

    /**
     * Reads the shared title on every call; notify reuses the foreground ID, so the shown
     * notification is replaced, and any exception is swallowed.
     */
    fun updateNotification() {
        mediaSession?.setMetadata(
            MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .build()
        )
        runCatching {
            getSystemService(NotificationManager::class.java)
                .notify(PLAYBACK_NOTIFICATION_ID, buildNotification())
        }
    }

}
