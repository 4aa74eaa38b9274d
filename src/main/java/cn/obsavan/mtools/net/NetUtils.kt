/*
 * Wraps one shared Ktor HttpClient for text GET requests and for file downloads written to disk
 * through okio. downloadFileNormally uses the local file's size to decide whether a download is
 * already finished, can resume through downloadFilePart, or must restart from an empty file. Both
 * download paths stream the response body in 8 KB chunks into an okio file handle at a tracked
 * offset. They report progress through the optional callback and append the given headers to each
 * request.
 */
package cn.obsavan.mtools.net

import cn.obsavan.mtools.net.download.MDownload
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.onDownload
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.j1_2
import kotlinx.coroutines.withContext
import okio.FileSystem
import progress.ByteProgress
import progress.ProgressEvent

object NetUtils {
    private var download: MDownload? = null
    /**
     * Creates the MDownload on the first call and returns that same instance on later calls.
     */
    fun getDownload(): MDownload {
        if (download == null) {
            download = MDownload()
        }
        return download!!
    }

    private val client = HttpClient() {
        install(HttpRequestRetry) {
            // A request that throws, including on a timeout, is retried once after an
            // exponentially growing delay.
            retryOnException(maxRetries = 1, retryOnTimeout = true)
            exponentialDelay()
        }
        install(HttpTimeout) {
            // dt is 600,000 ms, or ten minutes for the whole request; the connect and socket
            // timeouts each get a twentieth of it, which is 30,000 ms.
            val dt = 1000L * 60 * 10
            requestTimeoutMillis = dt
            connectTimeoutMillis = dt / 20
            socketTimeoutMillis = dt / 20
        }
    }

    /**
     * Runs on Dispatchers.Default, appends every value of every given header, and returns the body
     * decoded as UTF-8 whatever charset the server declares.
     */
    suspend fun get(url: String, urlHeaders: Headers?)
            = withContext(Dispatchers.Default) {
            val response: HttpResponse = client.get(url) {
                headers {
                    urlHeaders?.forEach { k, v ->
                        this.appendAll(k, v)
                    }
                }
            }
            response.bodyAsText(Charsets.UTF_8)
        }

    /**
     * Works like get, but takes the URL and headers from the RequestTask, whose headers are
     * destructured as key and value pairs.
     */
    private suspend fun getByTask(task: RequestTask) = withContext(Dispatchers.Default) {
        // Send an HTTP GET request
        val response: HttpResponse = client.get(task.url) {
            headers {
                task.headers?.forEach { (k, v) ->
                    this.appendAll(k, v)
                }
            }
        }
        response.bodyAsText(Charsets.UTF_8)
    }


    /**
     * Joins the arguments with commas and prints them as one line, with nulls printed as null;
     * printLine("a", null, 3) prints a,null,3, and a call with no arguments prints only a newline.
     */
    fun printLine(vararg os: Any?) {
        val builder = StringBuilder()
        for (o in os) {
            builder.append(o)
            builder.append(",")
        }
        // Drops the comma left after the last argument; the check stops an empty call from
        // deleting at index -1.
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
        }
        print(builder.append("\n").toString())
    }


    suspend fun downloadFileNormally(
        ux: String, headers: Headers?,
        length: Long, filePath: okio.Path, callback: j1_2<ProgressEvent>?, resumable: Boolean) {
        val rfs = FileSystem.SYSTEM.takeIf { it.exists(filePath) }

        // A missing file counts as size 0.
        val exemSize = rfs?.metadata(filePath)?.size ?: 0L

        // A local file that already has the expected length is reported complete without any
        // request.
        if (exemSize == length) {
            callback?.d(ProgressEvent(ux, 0, ByteProgress(length, length)))
            return
        }


        //判断本地文件
        if (resumable && exemSize in 1024..<length) {
            // Resumes only a partial file of at least 1024 bytes that is shorter than length, as
            // part 1 starting at byte 0; for a length of 5000 with 3000 bytes on disk,
            // downloadFilePart requests from byte 3000 on.
            downloadFilePart(ux, 0, length, filePath, headers, callback, 1)
            return
        } else {
            // Any other local file is removed so the full download starts from empty; false means
            // no error is raised when the file is absent.
            FileSystem.SYSTEM.delete(filePath, false)
        }

        val statement: HttpStatement = client.prepareGet(ux) {
            this.headers {
                headers?.forEach { k, v ->
                    this.appendAll(k, v)
                }
            }
            // Progress on this path always uses part number 0 and counts only the bytes of this
            // response.
            this.onDownload {
                    bytesSentTotal, contentLength ->
                callback?.d(ProgressEvent(ux, 0, ByteProgress(bytesSentTotal, contentLength)))
            }
        }

        FileSystem.SYSTEM.openReadWrite(filePath).use { fileHandle ->
            var fileOffset = 0L
            // 开始下载过程
            statement.execute { response ->
                val bytes = ByteArray(8192) // 8KB
                var bytesRead: Int
                val channel: ByteReadChannel = response.body()
                // readAvailable returns -1 only at the end of the stream; each chunk is written at
                // the running offset, so the file keeps the body's order.
                while (
                    channel.readAvailable(bytes, 0, bytes.size).also { n ->
                        bytesRead = n
                    } != -1) {
                    fileHandle.write(fileOffset, bytes, 0, bytesRead)
                    fileOffset += bytesRead
                }
            }
        }
    }


    suspend fun downloadFilePart(
        ux: String,
        start: Long,
        end: Long,
        filePath: okio.Path,
        headers: Headers?,
        callback: j1_2<ProgressEvent>?,
        no: Int) {
        // 判断本地是否已存在
        var fileOffset = start
        //如果切割大小比文件大小大
        //就从本地文件末尾开始下载
        val rfs = FileSystem.SYSTEM.takeIf { it.exists(filePath) }

        val exemSize = rfs?.metadata(filePath)?.size ?: 0L

        // Resumes only when at least 1 byte exists and the file is shorter than the part's
        // inclusive span, end - start + 1; otherwise the file is removed and the range starts at
        // start. For start 100, end 1099 and 400 bytes on disk, fileOffset becomes 500.
        if (exemSize >= 1) {
            if (exemSize < (end - start + 1)) {
                fileOffset += exemSize
            } else {
                FileSystem.SYSTEM.delete(filePath, false)
            }
        } else {
            FileSystem.SYSTEM.delete(filePath, false)
        }


        val statement: HttpStatement = client.prepareGet(ux) {
            this.headers {
                headers?.forEach { k, v ->
                    this.appendAll(k, v)
                }
            }
            // Adds the bytes already on disk to both counts, so the reported total covers the
            // whole range.
            this.onDownload {
                    bytesSentTotal, contentLength ->
                callback?.d(ProgressEvent(ux, no, ByteProgress(exemSize+bytesSentTotal, exemSize + contentLength)))
            }
            // The Range end is inclusive, so this requests bytes fileOffset through end.
            this.header(
                HttpHeaders.Range,
                "bytes=$fileOffset-$end"
            )
        }

        val fileHandle =
                FileSystem.SYSTEM.openReadWrite(filePath)


        fileHandle.use {
            // 开始下载过程
            statement.execute { response ->
                coroutineContext.ensureActive()
                val bytes = ByteArray(8192) // 8KB
                var bytesRead: Int

                val channel: ByteReadChannel = response.body()
                while (
                    channel.readAvailable(bytes, 0, bytes.size).also { n ->
                        bytesRead = n
                    } != -1) {
                    // Checks for cancellation before each chunk is written, so a cancelled
                    // download stops and keeps the bytes written so far for a later resume.
                    coroutineContext.ensureActive()

                    // The file holds the part starting at start, so the file position is
                    // fileOffset - start; in the example above, the first chunk lands at position
                    // 400.
                    it.write(fileOffset - start, bytes, 0, bytesRead)

                    fileOffset += bytesRead // 更新偏移量
                }
            }
        }
    }
}
