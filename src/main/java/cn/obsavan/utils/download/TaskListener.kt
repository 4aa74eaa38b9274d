/*
 * Maps okdownload events for one task id onto DownloadUtils. Connection and progress go through
 * postProgress, failure through postError, and completion as message 8; start and cancel do
 * nothing.
 */
package cn.obsavan.utils.download

import android.os.Message

import cn.obsavan.apps.App

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3

class TaskListener(private val taskId: Long) : DownloadListener3() {
    override fun started(task: DownloadTask) {
    }

    /**
     * Besides the toast, postError queues message 16 for this id.
     */
    override fun error(task: DownloadTask, e: Exception) {
        App.toast("下载失败:$e")
        DownloadUtils.postError(taskId)
        e.printStackTrace()
    }

    override fun warn(task: DownloadTask) {
        App.log("warn")

    }

    override fun completed(task: DownloadTask) {
        val msg = Message()
        msg.what = 8
        msg.arg1 = taskId.toInt()
        DownloadUtils.handler.sendMessage(msg)
    }

    /**
     * Reports the offset at connect time, so a resumed download shows its starting point before
     * any progress call.
     */
    override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
        DownloadUtils.postProgress(taskId, currentOffset, totalLength)
    }

    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
        App.log("retry", cause.toString())

    }

    override fun canceled(task: DownloadTask) {
    }

    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        DownloadUtils.postProgress(taskId, currentOffset, totalLength)
    }
}
