package cn.nr19.browser.core.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R

/**
 * The notice shown when a download ends (completed or failed); tapping it opens the given page.
 */
object DownloadNotifier {
    private const val CHANNEL_ID = "download_result"

    @JvmStatic
    fun showCompleteNotification(title: String, text: String, openPage: String) {
        val context = App.instance
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.下载通知渠道), NotificationManager.IMPORTANCE_DEFAULT)
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentIntent(DownloadHelper.createOpenPendingIntent(context, openPage))
            .setAutoCancel(true)
            .build()
        // A new id per notice, so one finished download does not replace the notice of another.
        nm.notify((System.currentTimeMillis() and 0x7fffffff).toInt(), notification)
    }
}
