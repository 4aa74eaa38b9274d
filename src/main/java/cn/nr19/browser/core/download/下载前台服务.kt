/*
 * Foreground service that keeps downloads running with an ongoing notification. onCreate registers
 * the static instance, starts KeepAliveHelper, creates the notification channel and posts a first
 * notification built from pendingTasks. onDestroy undoes these steps. buildNotification turns a
 * set of progress values into that notification, drawing its title, text and bar from the first
 * task.
 */
package cn.nr19.browser.core.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import cn.obsavan.mbrowser.R
import keepalive.KeepAliveHelper

class 下载前台服务 : Service() {
    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so it is null whenever no service is alive.
         */
        @Volatile
        var instance: 下载前台服务? = null

        @Volatile
        var lastUpdateTime: Long = 0L

        /**
         * Whatever it holds when the service is created shapes the first notification; an empty
         * list gives the generic starting text.
         */
        @Volatile
        var pendingTasks: List<DownloadProgress> = emptyList()
    }
    
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        KeepAliveHelper.instance.start()
        // The channel must exist before a notification uses the "download_background" id, which
        // must match the builder's id. IMPORTANCE_LOW together with setSilent keeps frequent
        // updates quiet.
        val channel = NotificationChannel(
            "download_background",
            getString(R.string.下载通知渠道),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.下载通知渠道说明)
            setShowBadge(false)
        }
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(channel)
        
        val notification = buildNotification(pendingTasks)
        // On API 34 and above the notification is passed to a different call; below that,
        // startForeground is used directly with a fixed id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            androidx.compose.foundation.s_2.r(this, notification)
        } else {
            startForeground(1146050382, notification)
        }
    }

    fun buildNotification(activeTasks: Collection<DownloadProgress>): Notification {
        // A single task whose metadata "open" is "kernel" makes a tap open the "kernel" page for
        // the whole notification.
        val hasKernelTask = activeTasks.any { it.task.metadata["open"] == "kernel" }
        val openPage = if (hasKernelTask) "kernel" else "download"
        val pendingIntent = DownloadHelper.createOpenPendingIntent(this, openPage)
        val singleTask = activeTasks.firstOrNull()
        val singleInProgress = singleTask?.state as? DownloadState.InProgress
        val singleProgress = singleTask?.progress ?: 0f
        // The count or preparing fallback applies only when there is no first task or its display
        // name is null.
        val title = singleTask?.task?.resolveDisplayName()
            ?: if (activeTasks.isNotEmpty()) getString(R.string.个下载任务, activeTasks.size) else getString(R.string.正在准备下载)
        val text = singleInProgress?.let { progress ->
            DownloadTextFormat.buildProgressText(
                downloaded = progress.downloaded,
                total = progress.total,
                speed = progress.speed,
                note = progress.note
            )
        } ?: when {
            activeTasks.size == 1 -> getString(R.string.正在连接服务器)
            activeTasks.isNotEmpty() -> getString(R.string.正在后台下载)
            else -> getString(R.string.正在启动后台下载)
        }
        val builder = NotificationCompat.Builder(this, "download_background")
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setSilent(true)
            .setOnlyAlertOnce(true)

        // The bar is indeterminate unless the first task is in progress with a known total; then
        // the 0 to 1 fraction is scaled to 1000, so 0.4237 becomes 423.
        if (singleInProgress == null) {
            builder.setProgress(0, 0, true)
        } else if (singleInProgress.total > 0L) {
            builder.setProgress(1000, (singleProgress * 1000).toInt(), false)
        } else {
            builder.setProgress(0, 0, true)
        }
        return builder.build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The intent is ignored, and START_STICKY asks the system to recreate the service after it
        // is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        instance = null
        KeepAliveHelper.instance.stop()
        // STOP_FOREGROUND_REMOVE also removes the ongoing notification.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }
}
