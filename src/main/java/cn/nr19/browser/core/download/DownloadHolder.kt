package cn.nr19.browser.core.download

import androidx.camera.camera2.adapter.i_2

/**
 * The one download engine of the app, built on first use (i_2 kind 13 makes it with the
 * HTTP and M3U8 downloaders).
 */
object DownloadHolder {
    @JvmStatic
    val engine: DownloadTaskManager by lazy { i_2(13).invoke() as DownloadTaskManager }
}
