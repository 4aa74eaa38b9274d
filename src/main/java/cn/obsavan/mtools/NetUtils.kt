/*
 * Provides one shared HTTP client configured with retry and timeouts, a downloader created on
 * first read, a console logger and a GET helper. The get helper copies any caller headers onto the
 * request and returns the response body as text. The log helper prints its arguments on one line.
 */
package cn.obsavan.mtools

import cn.obsavan.mtools.download.MDownload

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers

object NetUtils {
    val client = HttpClient {
        install(HttpRequestRetry) {
            // An exception, including a timeout, gets one retry, and exponentialDelay makes the
            // wait before it back off.
            retryOnException(maxRetries = 1, retryOnTimeout = true)
            exponentialDelay()
        }
        install(HttpTimeout){
            // The whole request may take up to ten minutes, while the connect and socket limits
            // stay at thirty seconds each.
            requestTimeoutMillis= 10L*60*1000
            connectTimeoutMillis=30*1000L
            socketTimeoutMillis=30*1000L
        }
    }
    var download: MDownload?=null
    get(){
        // Assigning null makes the next read build a fresh MDownload.
        if(field==null)field= MDownload()
        return field!!
    }

    // Nulls are skipped and array arguments are expanded; every value is prefixed with ","
    fun log(vararg v:Any?){
        var s = ""
        v.forEach {
            if (it != null) {
                if (it is Array<*>) {
                    it.forEach { item -> s += ",$item" }
                } else {
                    s += ",$it"
                }
            }
        }
        // Escaping newlines keeps each call on one line, so log("a", null, arrayOf(1, 2)) prints
        // "mlog:,a,1,2".
        print("mlog:" + s.replace("\n","\\n")
        +"\n"
        )
    }

    suspend fun get(url:String, urlHeaders:Headers?=null): String {
        val response: HttpResponse = client.get(url) {
            headers {
                // Each value of a multi-valued header is appended.
                urlHeaders?.forEach { key, strings ->
                    appendAll(key,strings)
                }
            }
        }
        return response.bodyAsText()
    }
}
