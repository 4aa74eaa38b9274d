/*
 * Subscribes the loader to the download engine's task-state flow, handing every emitted progress
 * map to DownloadProgressCollector.
 */
package cn.obsavan.gecko

import android.content.Context
import cn.nr19.browser.core.download.DownloadHolder

/**
 * 绑定下载进度监听，实时更新内核准备进度
 */
private suspend fun 火狐内核加载器.bindDownloadProgress(context: Context) {
    DownloadHolder.engine.taskStateFlow.collect(DownloadProgressCollector(context))
}
