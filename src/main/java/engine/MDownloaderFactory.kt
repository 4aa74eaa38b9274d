package engine

import cn.obsavan.mtools.net.download.MDownloader

/**
 * The app's one downloader. Tasks started through it are found again by save path (taskPaths),
 * so every caller gets the same instance.
 */
object MDownloaderFactory {
    private val downloader by lazy { MDownloader() }

    fun create(): MDownloader = downloader
}
