/*
 * Maps each upstream progress map to the entry for one taskId, emitting on every map and null
 * while it is absent.
 */
package cn.nr19.browser.core.download

import kotlinx.coroutines.flow.Flow

internal class TaskObserveMapFlow(
    private val upstream: Flow<Map<String, DownloadProgress>>,
    private val taskId: String,
) : Flow<DownloadProgress?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<DownloadProgress?>) {
        upstream.collect { map ->
            collector.emit(map[taskId])
        }
    }
}
