package cn.nr19.browser.core.download

import cn.obsavan.apps.AppData

/**
 * The folder downloads are saved to when a task names none: the app's download folder that
 * AppData sets up at start.
 */
class DownloadDirectory {
    companion object {
        @JvmStatic
        fun getDownloadDir(): String = AppData.appDownloadDir
    }
}
