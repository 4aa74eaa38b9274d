package cn.nr19.browser.core.download

/**
 * Where a download's bytes go: a plain file ([LocalDownloadFile]) or a MediaStore entry
 * ([MediaStoreDownloadFile]).
 */
interface DownloadFile {
    val name: String
    val size: Long
    val uri: String

    /** The task to keep for resuming, carrying this file's location when it needs one. */
    fun withDownloadUri(task: DownloadTask): DownloadTask

    fun isSparse(): Boolean

    fun writeAt(position: Long, bytes: ByteArray, count: Int)

    fun close()

    fun markComplete()

    fun truncate(size: Long)

    fun deleteFile()

    fun rename(filename: String)
}
