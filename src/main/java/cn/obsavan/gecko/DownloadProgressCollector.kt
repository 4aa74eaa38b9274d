/*
 * Adapts the download-state flow to the loader: each emitted map of task progress goes to
 * 火狐内核加载器.处理下载进度 together with the application context.
 */
package cn.obsavan.gecko

import android.content.Context
import cn.nr19.browser.core.download.DownloadProgress
import kotlinx.coroutines.flow.FlowCollector

internal class DownloadProgressCollector(private val context: Context) : FlowCollector<Map<String, DownloadProgress>> {
    override suspend fun emit(value: Map<String, DownloadProgress>) {
        火狐内核加载器.处理下载进度(context.applicationContext, value)
    }
}
