/*
 * Pairs a task with its current state and derives a completion fraction between 0 and 1 for
 * display.
 */
package cn.nr19.browser.core.download

data class DownloadProgress(
    val task: DownloadTask,
    val state: DownloadState
) {
    /**
     * For InProgress, Paused and Failed, the value is downloaded/total clamped to 0..1, and a
     * total of 0 or less gives 0. For example, 300 of 1200 gives 0.25 and 1500 of 1200 gives 1.0.
     * Completed is 1 and every other state is 0.
     */
    val progress: Float
        get() = when (val current = state) {
            is DownloadState.InProgress -> {
                if (current.total <= 0L) {
                    0f
                } else {
                    (current.downloaded.toFloat() / current.total.toFloat()).coerceIn(0f, 1f)
                }
            }

            is DownloadState.Paused -> {
                if (current.total <= 0L) {
                    0f
                } else {
                    (current.downloaded.toFloat() / current.total.toFloat()).coerceIn(0f, 1f)
                }
            }

            is DownloadState.Failed -> {
                if (current.total <= 0L) {
                    0f
                } else {
                    (current.downloaded.toFloat() / current.total.toFloat()).coerceIn(0f, 1f)
                }
            }

            is DownloadState.Completed -> 1f
            else -> 0f
        }

    override fun toString(): String = "下载进度(任务=$task, 状态=$state)"
}
