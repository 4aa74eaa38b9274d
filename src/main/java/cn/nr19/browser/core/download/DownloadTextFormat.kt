package cn.nr19.browser.core.download

import app.files.FileUtils2

/**
 * Progress texts of the download notification and list, e.g. "1.5MB / 10MB · 200KB/s".
 */
object DownloadTextFormat {
    /**
     * Downloaded and total size (total only when known), then the speed when above zero, then the
     * note when given.
     */
    @JvmStatic
    fun buildProgressText(downloaded: Long, total: Long, speed: Long, note: String?): String {
        val parts = ArrayList<String>()
        parts.add(buildPausedText(downloaded, total))
        if (speed > 0L) parts.add(FileUtils2.formatSize(speed) + "/s")
        if (!note.isNullOrBlank()) parts.add(note)
        return parts.joinToString(" · ")
    }

    /** Downloaded size, and " / total" when the total is known. */
    @JvmStatic
    fun buildPausedText(downloaded: Long, total: Long): String {
        val done = FileUtils2.formatSize(downloaded.coerceAtLeast(0L))
        return if (total > 0L) "$done / ${FileUtils2.formatSize(total)}" else done
    }
}
