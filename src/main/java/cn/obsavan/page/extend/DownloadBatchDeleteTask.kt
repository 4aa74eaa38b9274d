package cn.obsavan.page.extend

import cn.wellalix.widget.listview.ListItem
import engine.MDownloaderFactory
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Coroutine body of the download list's batch delete (FvActionInvoker kind 0). choice is the
 * button of the confirm dialog: 0 deletes each record and its file, 1 only the record, 2 cancels.
 * Each row's t is its saved path, the key the downloader knows the task by.
 */
class DownloadBatchDeleteTask(
    private val list: List<*>,
    private val choice: Int,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (e in list) {
            if (choice != 2) {
                MDownloaderFactory.create().deleteTask((e as ListItem).t, choice == 0)
            }
        }
    }
}
