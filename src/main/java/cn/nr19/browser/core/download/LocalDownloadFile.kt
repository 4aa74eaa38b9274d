/*
 * A DownloadFile backed by a plain file at a fixed path. Each write opens its own handle at an
 * arbitrary offset, so several segments can fill one file. Because no handle is held open, close
 * and markComplete have nothing to do.
 */
package cn.nr19.browser.core.download

import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer

class LocalDownloadFile(var file: File) : DownloadFile {
    override val name: String
        get() = file.name
    /**
     * Gives 0 when the path is missing or is a directory.
     */
    override val size: Long
        get() = if (file.isFile) file.length() else 0
    override val uri: String
        get() = file.absolutePath

    /**
     * A plain path needs no extra task metadata, so the task is returned unchanged.
     */
    override fun withDownloadUri(task: DownloadTask) = task

    override fun isSparse() = MultipartStore.isSparseFile(file)

    /**
     * Writes only the first count bytes at position. The loop repeats because a channel write may
     * take fewer bytes than asked, and it stops if a write reports none.
     */
    override fun writeAt(position: Long, bytes: ByteArray, count: Int) {
        RandomAccessFile(file, "rw").use { output ->
            val target = output.channel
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
    }

    override fun close() {}

    override fun markComplete() {}

    override fun truncate(size: Long) {
        // A size of 0 or less deletes the file instead of leaving an empty one.
        if (size <= 0) {
            deleteFile()
            return
        }
        RandomAccessFile(file, "rw").use { output -> output.setLength(size) }
    }

    override fun deleteFile() {
        file.delete()
    }

    /**
     * Renaming to the same path does nothing. An existing file with the target name is deleted
     * first. The file reference changes only if renameTo succeeds, so on failure it still points
     * to the old file.
     */
    override fun rename(filename: String) {
        val renamed = File(file.parentFile, DownloadFiles.sanitizeFileName(filename))
        if (renamed.absolutePath != file.absolutePath) {
            if (renamed.exists()) {
                renamed.delete()
            }
            if (file.renameTo(renamed)) {
                file = renamed
            }
        }
    }
}
