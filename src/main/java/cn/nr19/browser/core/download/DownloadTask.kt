/*
 * Describes one download request and can run itself to a final result. resolveDisplayName picks a
 * label from the display name, then the file name, then the URL. equals, hashCode and toString
 * cover all nine properties. executeBlock hands the task to the shared engine held by
 * DownloadHolder, which returns a flow of updates. It waits for the first Completed or Failed
 * state, then reports success or failure to the callback.
 */
package cn.nr19.browser.core.download

import kotlinx.coroutines.flow.first

/**
 * 下载任务描述。
 *
 * @property type 下载类型。
 * @property taskId 任务标识。
 * @property url 原始下载地址。
 * @property saveDir 保存目录。
 * @property fileName 期望文件名，可为空。
 * @property displayName 用户可读名称。
 * @property headers 请求头。
 * @property metadata 额外上下文。
 * @property resumable 是否允许断点续传。
 */
class DownloadTask(
    val type: 下载类型,
    val taskId: String,
    val url: String,
    val saveDir: String,
    val fileName: String?,
    val displayName: String?,
    val headers: Map<String, String>,
    val metadata: Map<String, String>,
    val resumable: Boolean
) {
    /**
     * 返回任务的展示名。
     *
     * 优先使用显式给出的 displayName；若未提供，则退回到调用方指定的 fileName；
     * 再不济则从 URL 中截取最后一段路径（忽略查询参数），截取结果为空时返回原始地址。
     */
    fun resolveDisplayName(): String {
        return displayName?.takeIf { it.isNotBlank() }
            ?: fileName?.takeIf { it.isNotBlank() }
            ?: url.substringBefore('?').substringAfterLast('/').ifBlank { url }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloadTask) return false
        // Two tasks are equal only when every property matches, headers and metadata included, not
        // just taskId.
        return taskId == other.taskId &&
            url == other.url &&
            saveDir == other.saveDir &&
            fileName == other.fileName &&
            displayName == other.displayName &&
            type == other.type &&
            resumable == other.resumable &&
            headers == other.headers &&
            metadata == other.metadata
    }

    override fun hashCode(): Int {
        // Combines the same fields that equals compares, with a multiplier of 31, so equal tasks
        // hash alike; a null fileName or displayName adds 0.
        var result = taskId.hashCode()
        result = result * 31 + url.hashCode()
        result = result * 31 + saveDir.hashCode()
        result = result * 31 + (fileName?.hashCode() ?: 0)
        result = result * 31 + (displayName?.hashCode() ?: 0)
        result = result * 31 + type.hashCode()
        result = result * 31 + resumable.hashCode()
        result = result * 31 + headers.hashCode()
        result = result * 31 + metadata.hashCode()
        return result
    }

    override fun toString(): String {
        return "下载任务(id=$taskId, url=$url, 保存目录=$saveDir, 文件名=$fileName, 显示名=$displayName, " +
            "类型=$type, 允许断点续传=$resumable, 请求头=$headers, 元数据=$metadata)"
    }

    /**
     * 在应用的下载引擎上运行本任务，直到完成或失败；完成时向 cb 传 true，失败时传 false。
     */
    suspend fun executeBlock(cb: functions.ValueCallback2<Any?, Any?>) {
        // first suspends until a terminal state arrives and then stops collecting. Paused does not
        // end the wait. If the flow finishes with no terminal state, first throws
        // NoSuchElementException and the callback is not invoked.
        val end = DownloadHolder.engine.startTask(this).first {
            it.state is DownloadState.Completed || it.state is DownloadState.Failed
        }
        cb.invoke(end.state is DownloadState.Completed)
    }
}
