/*
 * Models the lifecycle of one download as a closed set of five states. Waiting carries no data,
 * InProgress and Paused carry byte counts, Failed adds the cause, and Completed holds only the
 * saved path.
 */
package cn.nr19.browser.core.download

/**
 * 单个下载任务生命周期状态。
 */
sealed class DownloadState {
    object Waiting : DownloadState() {
        /**
         * Any Waiting instance counts as equal to this one, and all of them share the fixed hash
         * below.
         */
        override fun equals(other: Any?): Boolean = this === other || other is Waiting

        override fun hashCode(): Int = 82662428

        override fun toString(): String = "等待中"
    }

    /**
     * As a data class, two snapshots with the same byte counts but a different speed or note are
     * not equal.
     */
    data class InProgress(
        val downloaded: Long,
        val total: Long,
        val speed: Long = 0L,
        val note: String? = null
    ) : DownloadState() {
        override fun toString(): String =
            "进行中(已下载=$downloaded, 总大小=$total, 速度=$speed, 说明=$note)"
    }

    data class Paused(
        val downloaded: Long,
        val total: Long
    ) : DownloadState() {
        override fun toString(): String = "已暂停(已下载=$downloaded, 总大小=$total)"
    }

    data class Failed(
        val cause: Throwable,
        val downloaded: Long,
        val total: Long
    ) : DownloadState() {
        override fun toString(): String = "失败(原因=$cause, 已下载=$downloaded, 总大小=$total)"
    }

    data class Completed(
        val path: String
    ) : DownloadState() {
        override fun toString(): String = "已完成(路径=$path)"
    }
}
