package download

import app.files.HttpClients
import cn.obsavan.mtools.net.download.DownloadInfo
import okhttp3.Request
import java.io.IOException

/** Reads a small download (an extension file named by a link) as text, with the link's headers. */
object DownloadHelper {
    fun readText(info: DownloadInfo): String {
        val builder = Request.Builder().url(info.url)
        info.headers?.forEach { (k, v) -> builder.header(k, v) }
        HttpClients.getClient(20000L, true).newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code)
            return response.body?.string() ?: ""
        }
    }
}
