package cn.nr19.browser.core.download

import java.util.UUID

/**
 * Builds [DownloadTask]s for the engine.
 */
object DownloadTaskFactory {
    /**
     * M3U8 when the URL path (without query and fragment) or the file name ends in .m3u8,
     * otherwise HTTP.
     */
    @JvmStatic
    fun detectType(url: String, fileName: String?): 下载类型 {
        val path = url.substringBefore('?').substringBefore('#')
        val name = fileName?.substringBefore('?')
        return if (path.endsWith(".m3u8", true) || name?.endsWith(".m3u8", true) == true) 下载类型.M3U8 else 下载类型.HTTP
    }

    /**
     * A blank or null taskId gets a new random id.
     */
    @JvmStatic
    fun createTask(
        type: 下载类型,
        url: String,
        saveDir: String,
        fileName: String?,
        displayName: String?,
        taskId: String?,
        headers: Map<String, String>,
        metadata: Map<String, String>,
        resumable: Boolean
    ): DownloadTask {
        val id = taskId?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
        return DownloadTask(type, id, url, saveDir, fileName, displayName, headers, metadata, resumable)
    }

    /**
     * Like [createTask], with the type detected from the URL and file name; a null resumable
     * counts as false.
     */
    @JvmStatic
    fun createTaskOptional(
        url: String,
        saveDir: String,
        fileName: String?,
        displayName: String?,
        taskId: String?,
        headers: Map<String, String>,
        metadata: Map<String, String>,
        resumable: Boolean?
    ): DownloadTask =
        createTask(detectType(url, fileName), url, saveDir, fileName, displayName, taskId, headers, metadata, resumable == true)
}
