/*
 * Copies finished files into shared storage and creates writable sinks for downloads in progress.
 * Below Android Q, files go straight into a directory on disk. From Q on, a MediaStore row is
 * inserted with IS_PENDING=1 and filled through the content resolver. createSink returns a
 * LocalDownloadFile for app-owned or pre-Q directories and a MediaStoreDownloadFile otherwise; it
 * reuses a content URI saved in the task's metadata when that URI still opens. Both publishing and
 * sink creation first reduce the name with sanitizeFileName.
 */
package cn.nr19.browser.core.download

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.net.toUri
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import app.files.FileUtils2
import java.io.File

object DownloadFiles {
    /**
     * Writes the text to a temporary file in the cache and passes it to publishFile. The finally
     * block deletes the temporary file whether publishing succeeded, returned null or threw.
     */
    fun publishText(fileName: String, text: String): String? {
        val temp = File.createTempFile("pub", ".tmp", App.instance.cacheDir)
        try {
            temp.writeText(text)
            return publishFile(temp, fileName)
        } finally {
            temp.delete()
        }
    }

    /**
     * Returns an absolute path below Q or a content URI string on Q and later, and null when the
     * source is not a regular file or a step fails.
     */
    fun publishFile(file: File, fileName: String): String? {
        if (!file.isFile) return null
        val context = App.instance
        val name = sanitizeFileName(fileName)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val dir = File(DownloadDirectory.getDownloadDir())
            if (!dir.exists()) dir.mkdirs()
            val dest = File(dir, name)
            return runCatching {
                // With overwrite=false, copyTo throws if the name is already taken; runCatching
                // turns that into null, so an earlier file is never replaced.
                file.copyTo(dest, overwrite = false)
                dest.absolutePath
            }.getOrNull()
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            // Gets the extension in lower case, e.g. "Report.PDF" gives "pdf". A name without a
            // dot gives "", and the MIME type then falls back to octet-stream.
            val ext = name.substringAfterLast('.', "").lowercase()
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "application/octet-stream"
            put(MediaStore.MediaColumns.MIME_TYPE, type)
            put(MediaStore.MediaColumns.RELATIVE_PATH, getDownloadDirectory())
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        // The row stays pending, and hidden from other apps, until the copy is done and IS_PENDING
        // is set back to 0.
        val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return null
        return try {
            context.contentResolver.openOutputStream(uri)?.use { out ->
                file.inputStream().use { input -> input.copyTo(out) }
            } ?: return null
            val ready = ContentValues().apply {
                put(MediaStore.MediaColumns.IS_PENDING, 0)
            }
            context.contentResolver.update(uri, ready, null, null)
            uri.toString()
        } catch (e: Exception) {
            // On failure the half-written row is removed so no pending entry is left behind;
            // errors from the delete itself are ignored.
            runCatching {
                context.contentResolver.delete(uri, null, null)
            }
            e.printStackTrace()
            null
        }
    }

    fun sanitizeFileName(name: String): String {
        // Keeps only the text after the last '/' and then after the last '\', e.g. "a/b\c.txt"
        // gives "c.txt". A name such as "dir/" becomes blank and is replaced by "download".
        return name.substringAfterLast('/').substringAfterLast('\\').ifBlank { "download" }
    }

    fun createSink(task: DownloadTask, filename: String): DownloadFile? {
        val context = App.instance
        val name = sanitizeFileName(filename)
        val targetDir = task.saveDir.trimEnd('/')
        // Directories owned by the app are written directly on any SDK level without MediaStore.
        // The trailing '/' is trimmed from targetDir so that "…/files/" still matches.
        if (context.filesDir.isUnder(targetDir)
            || context.cacheDir.isUnder(targetDir)
            || context.getExternalFilesDir(null).isUnder(targetDir)
            || context.externalCacheDir.isUnder(targetDir)
        ) {
            val dir = File(task.saveDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return LocalDownloadFile(File(dir, name))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var downloadUri: Uri
            var relativePath: String
            val lowered = task.saveDir.lowercase()
            // Any save directory that mentions dcim goes to the Images collection under
            // DCIM/mbrowser/; all others go to Downloads under getDownloadDirectory().
            if (lowered.contains("/dcim") || lowered.endsWith("dcim") || lowered.contains("dcim/")) {
                downloadUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                relativePath = "DCIM/mbrowser/"
            } else {
                downloadUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                relativePath = getDownloadDirectory()
            }
            // For a resumed task, a content URI from an earlier run that still opens gets its
            // expiry pushed out and is reused instead of inserting a new row. If it cannot be
            // opened, the code falls through to a fresh insert.
            task.metadata["download_uri"]?.takeIf { it.startsWith("content:") }?.let { oldUri ->
                val oldUriParse = oldUri.toUri()
                MediaStoreDownloadFile.FileDescriptorOpener.openDescriptor(context, oldUriParse)?.let { fd ->
                    val cv = ContentValues()
                    // DATE_EXPIRES is in epoch seconds: now plus 604800 s, which is seven days.
                    cv.put(MediaStore.MediaColumns.DATE_EXPIRES, System.currentTimeMillis() / 1000 + 7 * 24 * 60 * 60)
                    runCatching { context.contentResolver.update(oldUriParse, cv, null, null) }
                    return MediaStoreDownloadFile(context, downloadUri, relativePath, oldUriParse, fd, name)
                }
            }
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                val ext = name.substringAfterLast('.', "").lowercase()
                val type = if (ext.isNotBlank()) {
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                } else null
                put(MediaStore.MediaColumns.MIME_TYPE, type ?: "application/octet-stream")
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
                put(MediaStore.MediaColumns.DATE_EXPIRES, System.currentTimeMillis() / 1000 + 7 * 24 * 60 * 60)
            }
            context.contentResolver.insert(downloadUri, values)?.let { uri ->
                MediaStoreDownloadFile.FileDescriptorOpener.openDescriptor(context, uri)?.let { fd ->
                    return MediaStoreDownloadFile(context, downloadUri, relativePath, uri, fd, name)
                } ?: run {
                    // Both failure paths throw an IllegalStateException with the message.
                    error("无法打开下载文件")
                }
            } ?: run {
                error("无法在系统下载目录创建文件")
            }
        } else {
            // Below Q, a directory that is not app-owned is still written as a plain file.
            val dir = File(task.saveDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return LocalDownloadFile(File(dir, name))
        }
    }

    fun openDownloadedFile(value: String) {
        val context = App.instance
        // A content: URI is opened with ACTION_VIEW, using the MIME type the resolver reports and
        // a read grant. NEW_TASK lets startActivity run from a context that is not an activity.
        if (value.startsWith("content:")) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(value.toUri(), context.contentResolver.getType(value.toUri()))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } else {
            // Any other value is treated as a file path.
            FileUtils2.openFile(context, value)
        }
    }

    /**
     * True when path equals the receiver's absolute path or lies below it. The "/" suffix stops
     * "/x/files2" from matching "/x/files". A null directory, such as missing external storage,
     * never contains anything.
     */
    private fun File?.isUnder(path: String): Boolean {
        if (this == null) return false
        val absolutePath = absolutePath.trimEnd('/')
        return path == absolutePath || path.startsWith("$absolutePath/")
    }

    fun getDownloadDirectory(): String {
        // Yields "Download/<app_model>/", using "mbrowser" when the string lookup fails or is
        // blank.
        return "Download/" + (runCatching { App.getString(R.string.app_model) }.getOrNull()
            ?.takeIf { it.isNotBlank() } ?: "mbrowser") + "/"
    }
}
