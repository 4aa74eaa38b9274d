/*
 * Keeps the download page's in-progress and completed lists in step with download events. Every
 * callback runs under page.lock, and list entries are matched by comparing their t field with the
 * task's save path. Status 5 sends a task to the completed list and any other status to the
 * in-progress list. New entries are filled by page.updateItem and inserted at the top.
 */
package cn.obsavan.page.extend

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.mtools.net.download.DownloadInfo
import cn.obsavan.mtools.net.download.DownloadListener
import kotlin.concurrent.withLock

class DownloadTaskListener(private val page: DownloadPage) : DownloadListener {
    override fun onTaskAdded(info: DownloadInfo) {
        // page.lock must be set before any event arrives, because the !! throws otherwise.
        page.lock!!.withLock {
            if (info.status == 5) {
                val item = ListItem()
                page.updateItem(info, item)
                page.listDownloadComplete.list.add(0, item)
                page.listDownloadComplete.re()
            } else {
                val item = ListItem()
                page.updateItem(info, item)
                page.listDownloadIng.list.add(0, item)
                page.listDownloadIng.re()
            }
        }
    }

    /**
     * Removes only the first entry whose t equals savePath. The completed list is searched when
     * completeMsg is true, the in-progress list otherwise.
     */
    override fun onTaskMessage(savePath: String, completeMsg: Boolean) {
        page.lock!!.withLock{
        if (completeMsg) {
            for (p in 0 until page.listDownloadComplete.list.size) {
                val item = page.listDownloadComplete.list[p] as ListItem
                if (item.t == savePath) {
                    page.listDownloadComplete.removeItem(p)
                    break
                }
            }
        } else {
            for (p in 0 until page.listDownloadIng.list.size) {
                val item = page.listDownloadIng.list[p] as ListItem
                if (item.t == savePath) {
                    page.listDownloadIng.removeItem(p)
                    break
                }
            }

        }
        }

    }

    override fun onTaskDone(info: DownloadInfo) {
        page.lock!!.withLock {
        // A finished task leaves the in-progress list, then either updates its completed entry in
        // place or is added at the top if it has none. Returning inside withLock still releases
        // the lock.
        if (info.status == 5) {
            for (p in 0 until page.listDownloadIng.list.size) {
                val item = page.listDownloadIng.getItem(p)
                if (item?.t == info.savePath) {
                    page.listDownloadIng.removeItem(p)
                    break
                }
            }
            for (p in 0 until page.listDownloadComplete.list.size) {
                val item = page.listDownloadComplete.getItem(p)
                if (item?.t == info.savePath) {
                    page.updateItem(info, page.listDownloadComplete.getItem(p)!!)
                    page.listDownloadComplete.re(p)
                    return
                }
            }
            val item = ListItem()
            page.updateItem(info, item)
            page.listDownloadComplete.list.add(0, item)
            page.listDownloadComplete.re()
        } else {
            // For other statuses only an existing in-progress entry is refreshed, and an unknown
            // path is ignored.
            for (p in 0 until page.listDownloadIng.list.size) {
                val item = page.listDownloadIng.getItem(p)
                if (item?.t == info.savePath) {
                    page.updateItem(info, page.listDownloadIng.getItem(p)!!)
                    page.listDownloadIng.re(p)
                    return
                }
            }
        }
        }

    }
}
