package cn.nr19.browser.core.download

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.system.Os
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * A download written into a MediaStore entry (Android Q and later) through its open file
 * descriptor. The entry stays pending until [markComplete].
 */
class MediaStoreDownloadFile(
    val context: Context,
    val collectionUri: Uri,
    val relativePath: String,
    val contentUri: Uri,
    val descriptor: ParcelFileDescriptor,
    fileName: String
) : DownloadFile {
    override var name: String = fileName
        private set
    override val size: Long
        get() = runCatching { descriptor.statSize }.getOrDefault(0L).coerceAtLeast(0L)
    override val uri: String
        get() = contentUri.toString()

    /** The task with this entry's content URI in its metadata, so a resume reopens the same entry. */
    override fun withDownloadUri(task: DownloadTask): DownloadTask {
        return DownloadTask(
            task.type, task.taskId, task.url, task.saveDir, task.fileName, task.displayName,
            task.headers, task.metadata + ("download_uri" to uri), task.resumable
        )
    }

    /** True while the first bytes (up to 64) are all zero, i.e. nothing has been written yet. */
    override fun isSparse(): Boolean {
        if (size <= 0L) return false
        return runCatching {
            val buf = ByteBuffer.allocate(64)
            val read = FileInputStream(descriptor.fileDescriptor).channel.read(buf, 0L)
            if (read <= 0) return@runCatching true
            (0 until read).all { buf.get(it) == 0.toByte() }
        }.getOrDefault(false)
    }

    override fun writeAt(position: Long, bytes: ByteArray, count: Int) {
        // The stream is not closed: closing it would close the shared descriptor.
        val target = FileOutputStream(descriptor.fileDescriptor).channel
        val buffer = ByteBuffer.wrap(bytes, 0, count)
        var requestedPosition = position
        while (buffer.hasRemaining()) {
            val written = target.write(buffer, requestedPosition)
            if (written <= 0) {
                break
            }
            requestedPosition += written
        }
    }

    override fun close() {
        runCatching { descriptor.close() }
    }

    /** Publishes the entry: it is no longer pending and no longer expires. */
    override fun markComplete() {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.IS_PENDING, 0)
            putNull(MediaStore.MediaColumns.DATE_EXPIRES)
        }
        runCatching { context.contentResolver.update(contentUri, values, null, null) }
    }

    override fun truncate(size: Long) {
        Os.ftruncate(descriptor.fileDescriptor, size.coerceAtLeast(0L))
    }

    override fun deleteFile() {
        close()
        runCatching { context.contentResolver.delete(contentUri, null, null) }
    }

    override fun rename(filename: String) {
        val newName = DownloadFiles.sanitizeFileName(filename)
        if (newName == name) return
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, newName)
        }
        runCatching {
            if (context.contentResolver.update(contentUri, values, null, null) > 0) {
                name = newName
            }
        }
    }

    object FileDescriptorOpener {
        /** Opens the entry for reading and writing; null when it is gone or cannot be opened. */
        @JvmStatic
        fun openDescriptor(context: Context, uri: Uri): ParcelFileDescriptor? {
            return runCatching { context.contentResolver.openFileDescriptor(uri, "rw") }.getOrNull()
        }
    }
}
