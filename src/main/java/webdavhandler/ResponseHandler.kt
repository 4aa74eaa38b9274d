/*
 * Turns an unsuccessful HTTP response into an IOException that names the method, URL, status code
 * and message.
 */
package webdavhandler

import okhttp3.Response
import java.io.IOException

object ResponseHandler {
    /** 非 2xx 应答抛出 IOException（含状态码） */
    @JvmStatic
    @Throws(IOException::class)
    fun checkResponse(response: Response) {
        if (!response.isSuccessful) {
            throw IOException("WebDAV ${response.request.method} ${response.request.url} -> ${response.code} ${response.message}")
        }
    }
}
