/*
 * Sends WebDAV requests through httpClient synchronously on the calling thread. Each response is
 * closed by use and checked by ResponseHandler, which throws IOException for any non-2xx code.
 */
package webdav

import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import webdavhandler.ResponseHandler
import java.io.File

/**
 * WebDAV 请求：查询资源是否存在、上传文件。
 */
class WebDavClient {
    var httpClient = OkHttpClient()

    /** PROPFIND（Depth 0）：成功为存在，404 为不存在，其余失败抛出异常 */
    fun exists(url: String): Boolean {
        val request = Request.Builder().url(url).header("Depth", "0").method("PROPFIND", null).build()
        httpClient.newCall(request).execute().use {
            // 404 is tested before checkResponse, so a missing resource returns false instead of
            // throwing.
            if (it.code == 404) return false
            ResponseHandler.checkResponse(it)
            return true
        }
    }

    fun putFile(file: File, url: String) {
        // The headers are empty, and the file is sent as a generic binary type.
        put(url, file.asRequestBody("application/octet-stream".toMediaTypeOrNull()), Headers.Builder().build())
    }

    fun put(url: String, body: RequestBody, headers: Headers) {
        val request = Request.Builder().url(url).headers(headers).put(body).build()
        httpClient.newCall(request).execute().use { ResponseHandler.checkResponse(it) }
    }
}
