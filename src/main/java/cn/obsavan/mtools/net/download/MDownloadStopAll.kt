/*
 * Pauses every queued, starting or downloading task: each is marked 4, its job is cancelled, and
 * updateTask is launched in the receiver scope.
 */
package cn.obsavan.mtools.net.download

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/// 全部停止
internal fun CoroutineScope.stopAll(download: MDownload){
    synchronized(download.tasks) {
        download.tasks.forEach {
            if (it.state == 0 || it.state == 3 || it.state == 1) {
                it.state = 4
                // The job is read under the jobs lock but cancelled after that lock is released.
                synchronized(download.jobs) { download.jobs[it.filePath()] }?.run { cancel(null) }
                launch {
                    download.updateTask(it)
                }
            }
        }
    }
}
