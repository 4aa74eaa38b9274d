/*
 * Runs when an m3u8 download ends. It joins the segment files from task.sql.tmpPath into one
 * output stream, then marks the record finished, deletes the temporary directory, calls onComplete
 * and removes the record. Any failure is reported through task.callback's onError and not
 * rethrown.
 */
package cn.wellalix.utils.m3u8

import android.content.ContentValues
import android.os.Build
import android.provider.MediaStore

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import org.apache.commons.io.IOUtils
import app.files.FileUtils2

internal class DownloadCompleteAction(private val task: M3u8Task) : () -> Unit {
    override fun invoke() {
        try {
            // From Android 11 the file goes into the shared Downloads collection under
            // Download/mbrowser through MediaStore. Older versions write straight into
            // AppData.appDownloadDir.
            val outstream = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val resolver = App.getContext().contentResolver
                val fileName = task.sql.fileName
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                values.put(MediaStore.MediaColumns.TITLE, fileName)
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/" + "mbrowser")
                val downloadUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                // A null uri, or an exception from openOutputStream, ends as a null stream and
                // leads to the onError branch below.
                val uri = resolver.insert(downloadUri, values)
                try {
                    if (uri != null) resolver.openOutputStream(uri) else null
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                // The path is joined without a separator, so appDownloadDir has to end with one. A
                // failure to open the file goes to the outer catch.
                FileOutputStream(
                        File(
                                AppData.appDownloadDir + task.sql.fileName
                        )
                )
            }
            if (outstream == null) {
                task.callback?.onError(task, "无法创建存储项目")
                return
            }

            // Merge the downloaded segments in order; missing ones are skipped
            var i = 0
            try {
                for (item in task.segments) {
                    // i is incremented before use, so three segments map to t1.ts, t2.ts and
                    // t3.ts; the element itself is never read.
                    i++
                    val path = task.sql.tmpPath + "t" + i + ".ts"
                    try {
                        if (!(File(path).exists())) {
                            continue
                        }
                    } catch (e: java.lang.Exception) {
                        continue
                    }
                    FileInputStream(File(path)).use { fis ->
                        IOUtils.copyLarge(fis, outstream)
                    }
                }
            } finally {
                // The stream is closed even if a copy throws. That exception then reaches the
                // outer catch, so the record is not marked complete and the temporary files
                // remain.
                outstream.close()
            }
            // completed state
            task.sql.state = 8
            // The state is saved before cleanup, and the record is deleted only after onComplete,
            // so the callback still sees it.
            task.sql.save()
            FileUtils2.deletePath(task.sql.tmpPath)
            task.callback?.onComplete(task)
            task.sql.delete()
        } catch (e: java.lang.Exception) {
            e.printStackTrace();
            task.callback?.onError(task, e.toString())
        }
    }

}
