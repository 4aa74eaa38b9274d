package cn.obsavan.utils.download

import android.os.Message

import cn.obsavan.apps.App

import com.liulishuo.okdownload.core.cause.ResumeFailedCause

class TaskListener(private val taskId: Long) : t9.b_2() {
    override fun o(task: k9.b_2) {
    }

    /**
     * Tells the user about the failure and posts message 16 for this task through
     * DownloadUtils.postError.
     */
    override fun q(task: k9.b_2, e: Exception) {
        App.toast("下载失败:$e")
        DownloadUtils.postError(taskId)
        e.printStackTrace()
    }

    override fun s(task: k9.b_2) {
        App.log("warn")

    }

    /**
     * Posts message 8 with the task id in arg1 to the shared handler.
     */
    override fun p(task: k9.b_2) {
        val msg = Message()
        msg.what = 8
        msg.arg1 = taskId.toInt()
        DownloadUtils.handler.sendMessage(msg)
    }

    override fun c(task: k9.b_2, currentOffset: Long, totalLength: Long) {
        DownloadUtils.postProgress(taskId, currentOffset, totalLength)
    }

    override fun g(task: k9.b_2, cause: ResumeFailedCause) {
        App.log("retry", cause.toString())

    }

    override fun r(task: k9.b_2) {
    }

    override fun i(task: k9.b_2, currentOffset: Long, totalLength: Long) {
        DownloadUtils.postProgress(taskId, currentOffset, totalLength)
    }
}
