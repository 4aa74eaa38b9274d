package cn.obsavan.page.extend

import cn.nr19.browser.core.download.DownloadFiles
import functions.ValueCallback2

/**
 * Answer of the prompt shown when a download finishes (kind 1): choice 0, the install / play /
 * open button, opens the downloaded file at path; any other choice does nothing.
 */
class PlayOnScreenAction(val path: String, val name: String, val kind: Int) : ValueCallback2<Any?, Any?> {
    override fun invoke(t: Any?): Any? {
        if (kind == 1 && t == 0) {
            DownloadFiles.openDownloadedFile(path)
        }
        return Unit
    }
}
