/*
 * Runs one current download at a time and a separate image-save path. TaskListener events become
 * Handler messages through postProgress, postError and direct sends. currentTask holds the active
 * job, either a library DownloadTask or an M3u8Task. Download rows are stored in LitePal as
 * DownloadSql, and M3U8Sql rows are linked to them by taskId. saveToAlbum works on its own: it
 * picks a non-clashing image name under DCIM/mbrowser and enqueues a task whose listener only
 * shows toasts and triggers a media scan.
 */
package cn.obsavan.utils.download

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message

import cn.wellalix.utils.m3u8.M3u8Task
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.sql.M3U8Sql
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import app.files.UrlUtils

import com.blankj.utilcode.util.NotificationUtils
import com.blankj.utilcode.util.Utils
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3

import java.io.File

import org.litepal.LitePal
import app.files.FileUtils2

object DownloadUtils {
    /**
     * Built with only a callback, so it binds to the Looper of the thread that first touches
     * DownloadUtils. That thread must have a Looper, and every message sent below is handled there
     * in send order.
     */
    val handler : Handler = Handler(DownloadHandlerCallback())
    /**
     * Shared with ProgressNotifyAction so that each update replaces the same notification;
     * resumePending cancels it by this id.
     */
    val notificationId = 101

    var progressCallback: ((Long, Int, Long, Long) -> Unit)?=null

    /**
     * Message args hold only two ints, so the two Long offsets travel in a Bundle under
     * "curProgress" and "totalProgress", while arg1 carries the task id.
     */
    fun postProgress(taskId:Long, curProgress:Long, totalProgress:Long){
        val msg = Message()
        msg.what = 1
        msg.arg1 = taskId.toInt()
        val bundle =Bundle()
        bundle.putLong("curProgress", curProgress)
        bundle.putLong("totalProgress", totalProgress)
        msg.data = bundle
        handler.sendMessage(msg)
    }

    /**
     * Identifies the active job by taskId and holds whichever runner drives it, so deleteTask can
     * stop an m3u8 job and cancel a library task alike.
     */
    class TaskState{
        var taskId : Long = 0
        var task: DownloadTask? = null
        var m3u8Task: M3u8Task?=null
    }

    var currentTask:TaskState?=null

    /**
     * Stops the job only if it is currentTask, then removes rows. If no DownloadSql row has this
     * id it returns early, leaving any M3U8Sql row and file untouched.
     */
    fun deleteTask(taskId: Long, isDeleteFile: Boolean) {

        val task = currentTask
        if (task != null && task.taskId == taskId) {
            // The m3u8 runner is stopped by clearing its running flag and setting state 5 on both
            // the object and its record, not by a cancel call.
            if (task.m3u8Task != null) {
                task.m3u8Task!!.running = false
                task.m3u8Task!!.getRecord().setState(5)
                task.m3u8Task!!.state = 5
            }
            task.task?.cancel()
            currentTask = null
        }

        val tmpSql = LitePal.find(DownloadSql::class.java, taskId) ?: return
        if (tmpSql.isM3u8) {
            val m3U8Sql = LitePal.where("taskId=$taskId").findFirst(M3U8Sql::class.java)
            if (m3U8Sql != null) {
                FileUtils2.deletePath(m3U8Sql.tmpPath)
                m3U8Sql.delete()
            }
        }
        if (isDeleteFile) {
            // dir and name are joined without a separator, so dir must already end with one; a
            // directory at that path is not deleted.
            val path = tmpSql.dir + tmpSql.name
            if (path != null && !File(path).isDirectory) {
                FileUtils2.deleteAll(File(path))
            }
        }
        tmpSql.delete()
    }

    /**
     * Clears the notification and the current slot, then hands the first row with state 6, if any,
     * to the handler as message 6 carrying its id.
     */
    fun resumePending() {
        NotificationUtils.cancel(notificationId)
        currentTask = null
        val nowDownloading = LitePal.where("state=6").findFirst(DownloadSql::class.java)
        if (nowDownloading != null) {
            val msg2 = Message()
            msg2.what = 6
            msg2.arg1 = nowDownloading.id.toInt()
            handler.sendMessage(msg2)
        }
    }

    fun postError(taskId: Long) {
        val msg = Message()
        msg.what = 16
        msg.arg1 = taskId.toInt()
        handler.sendMessage(msg)
    }

    fun saveToAlbum(url: String, _name: String){
        var name = _name
        // When external storage is not mounted, the base path is empty and the folder becomes
        // "/mbrowser/".
        val env = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        var dcim: File? = null
        val publicDirectory = if (env) {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        } else null
        val basePath = publicDirectory?.absolutePath ?: ""
        val mbrowserPath = "$basePath/mbrowser/"
        dcim = File(mbrowserPath)
        if (!dcim.exists()) dcim.mkdirs() else if (!dcim.isDirectory) {
        }
        var prefix: String?
        var suffix: String?
        var exists: File
        var newName: String
        val type: String
        val _type = UrlUtils.getExtension(name.trim())
        type = _type ?: ""
        val suffixes = arrayOf("png", "jpg", "gif", "ico", "jpeg")
        var flag = false
        // Image extensions are kept regardless of case, so "a.PNG" stays as it is. Any other
        // extension is replaced, so "a.webp" becomes "a.jpg", and a bare "a" becomes "a.jpg".
        if (type.length != 0) {
            for (str in suffixes) {
                if (str.lowercase() == type.lowercase() ) {
                    flag = true
                    break
                }
            }
            if (!flag) {
                val s = StringUtils.substringBeforeLast(name, ".")
                name = (s ?: "未命名") + ".jpg"
            }
        } else {
            name = "$name.jpg"
        }
        try {
            if (File(mbrowserPath + name).exists()) {
                prefix= StringUtils.substringBeforeLast(name, ".")
                if (prefix == null) {
                    prefix = "未命名"
                }
                suffix = StringUtils.substringAfterLast(name, ".")
                if (suffix == null) {
                    suffix = "jpg"
                }
                // Number the name until it no longer collides with an existing file
                var i = 0
                // The first pass checks name itself. With "a.jpg" and "a(1).jpg" both taken, the
                // loop ends at "a(2).jpg", and that final name is the one the listener reports.
                while (true) {
                    newName = mbrowserPath + name
                    exists = File(newName)
                    if (!exists.exists()) break
                    i++
                    name = "$prefix($i).$suffix"
                }
            }
        } catch (ignored: Exception) {
        }
        val uri =  Uri.fromFile(File(mbrowserPath));
        if (uri.scheme != "file") throw IllegalArgumentException("Uri isn't file scheme we can't let filename from response");
        val maxThreadSize = ConfStore.getInt(1, "downloadThreadSize")
        // The chosen name is passed in directly, so the file lands at mbrowserPath + name.
        val dl = DownloadTask(
            url,
            uri,
            0,
            4096,
            16 * 1024,
            64 * 1024,
            2000,
            false,
            1000,
            null,
            name,
            true,
            false,
            false,
            maxThreadSize,
            false
        )
        App.toast(App.getString(R.string.后台保存中))
        dl.enqueue(object: DownloadListener3() {

            override fun started(task: DownloadTask) {

            }

            override fun warn(task: DownloadTask) {
                App.log("warn")
            }

            // Broadcasts a media-scan request for the saved file so gallery apps can list it.
            override fun completed(task: DownloadTask) {
                App.toast("已下载到相册目录")
                //下载完成，刷新相册
                val filePicture = com.blankj.utilcode.util.FileUtils.getFileByPath("$mbrowserPath$name")
                if (filePicture != null && filePicture.exists()) {
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val uri = Uri.parse("file://" + filePicture.absolutePath)
                    intent.data = uri
                    Utils.getApp().sendBroadcast(intent)
                }


            }

            override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {

            }

            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {

            }

            override fun error(task: DownloadTask, e: Exception) {
                App.toast("" + App.getString(R.string.下载失败) +" $name")
            }

            override fun canceled(task: DownloadTask) {

            }

            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {

            }
        })

    }

}
