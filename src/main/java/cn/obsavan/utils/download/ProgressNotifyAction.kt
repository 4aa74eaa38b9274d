/*
 * Turns the "cur" and "total" values into one ongoing, silent notification with a percent bar;
 * "total" must be present, or the !! throws.
 */
package cn.obsavan.utils.download

import android.app.PendingIntent
import android.content.ContentValues

import androidx.appcompat.app.AppCompatActivity

import cn.obsavan.mbrowser.R

import com.blankj.utilcode.util.NotificationUtils

import kotlin.jvm.internal.Lambda

//todo 多任务支持
internal class ProgressNotifyAction(private val contentValue: ContentValues) : Lambda<Unit>(1),
    (AppCompatActivity) -> Unit {
    override fun invoke(ctx: AppCompatActivity) {
        val cur = contentValue.getAsLong("cur")
        val total = contentValue.getAsLong("total")!!
        var pro2 = cur
        // cur is scaled only when both values are positive, so 512 of 2048 gives 25; otherwise the
        // raw cur value is shown.
        if (total>0) {
            if (cur > 0) {
                pro2 = (cur.toDouble() / total * 100).toLong()
            }
        }
        // The fixed id makes each call replace the previous notification, and tapping it reopens
        // the activity's own intent.
        NotificationUtils.notify(DownloadUtils.notificationId) { builder ->
            ctx.intent.putExtra("notification", DownloadUtils.notificationId)
            builder.setSmallIcon(R.mipmap.logo_max)
            builder.setSilent(true)
            builder.setContentTitle("正在下载文件 ~ $pro2% ")
            builder.setOngoing(true)
            builder.setProgress(100, pro2.toInt(), false)
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, ctx.intent, PendingIntent.FLAG_UPDATE_CURRENT))
            builder.setAutoCancel(false)
        }
    }

}
