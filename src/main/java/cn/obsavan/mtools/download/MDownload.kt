/*
 * Keeps a download queue saved as JSON, reloading it at construction and resuming items whose
 * state is 1. addListener replays every queued item and every entry of the success file to a new
 * listener, and onChange then sends it each later change. onChange also persists by state: 2 moves
 * the item to the success file, -2 deletes it by directory and file name, and other states
 * schedule a delayed save. After 2, -1, 4 or -2 it calls start, which claims items in state 0 by
 * setting state 3, probes them with a HEAD request when the content type is empty, and hands them
 * to runTask.
 */
package cn.obsavan.mtools.download

import cn.obsavan.mtools.AppConfig
import cn.obsavan.mtools.DelayScheduler
import cn.obsavan.mtools.FileUtils
import cn.obsavan.mtools.NetUtils
import cn.obsavan.mtools.ObservableList
import cn.obsavan.page.fv.DownloadPageListener
import cn.nr19.mdown.io.GetFileInfoFailed
import cn.nr19.mdown.io.MDownloadTask
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentLength
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath

class MDownload {
    private val listeners = ObservableList<DownloadListener>()
    private val tasks = ObservableList<DownloadItem>()

    private val tasksFile: Path = (AppConfig.dataDir + "mt/downloads.json").toPath()
    private val successFile: Path = (AppConfig.dataDir + "mt/downloadSuccess.json").toPath()

    private val delayer = DelayScheduler()

    /**
     * Any decode failure is swallowed before addAll runs, so a damaged tasks file leaves the queue
     * empty.
     */
    init {
        val s = readFile(tasksFile)
        if (!s.isNullOrEmpty()) {
            try {
                synchronized(tasks) {
                    tasks.addAll(Json.decodeFromString<List<DownloadItem>>(s))
                    tasks.forEach { t->
                        if(t.state==1) {
                            // Items saved in state 1 were mid-download, so each one resumes on its
                            // own IO coroutine.
                            GlobalScope.launch(Dispatchers.IO) {
                                runTask(t)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // 不做任何处理
            }
        }
    }

    fun addListener(listener: DownloadPageListener) {
        synchronized(listeners){
            // A listener that is already registered gets no second replay.
            if (listeners.contains(listener)) return
            synchronized(tasks) {
                tasks.forEach { t->
                    GlobalScope.launch {
                        listener.onChange(t)
                    }
                }
            }
            listeners.add(listener)

            // The success file is read off the caller's thread. A missing file replays nothing,
            // and bad JSON is ignored.
            GlobalScope.launch {
                val s = readFile(successFile)

                if(s != null) {
                    try {
                        decodeItems(s).forEach { t->
                            listener.onChange(t)
                        }
                    }catch (e: Exception) {
                        // 不做任何处理
                    }
                }
            }
        }
    }

    /**
     * A non-success status marks the item -1 and throws GetFileInfoFailed, which start catches.
     */
    private suspend fun readFileInfo(item: DownloadItem) {
        val statement = NetUtils.client.prepareRequest {
            url(item.url)
            method = HttpMethod.Head
        }
        val resp = statement.execute()
        if(!resp.status.isSuccess()) {
            item.state = -1
            item.msg = "读取文件失败"
            throw GetFileInfoFailed("加载信息失败")
        }

        // The size is -1 when the response has no Content-Length.
        item.fileSize = resp.contentLength() ?: -1

        val contentType = resp.headers["Content-Type"]
        item.contentType = contentType?.run { ContentType.parse(contentType).toString() } ?: ""

        val acceptRanges = resp.headers["Accept-Ranges"]
        // Ranges count as supported only when Accept-Ranges contains "bytes", in any case.
        item.supportRange =  acceptRanges?.contains("bytes", true) ?: false

    }

    suspend fun runTask(item: DownloadItem) {
        item.state = 1
        item.msg = ""
        onChange(item)
        MDownloadTask().start(item)
            .collect {
                // Once the item reaches 2, later emissions only clear msg and notify.
                if (item.state == 2) {

                    item.msg = ""
                    onChange(item)
                    return@collect
                }
                item.msg = ""
                if (it.msg.isNotEmpty()) item.msg = it.msg

                // An emitted -1 is applied only when it carries a message.
                if (it.msg.isNotEmpty() && it.state == -1) {
                    item.state = -1
                } else if (it.state == 4) {
                    item.state = 4
                } else if (item.state == 1) {
                    item.state = 1
                }

                onChange(item)
            }
    }

    fun onChange(item: DownloadItem) {
        // Listeners are notified under the lock before any persistence happens.
        synchronized(listeners) {
            listeners.forEach {
                it.onChange(item)
            }

        }

        // A completed item leaves the queue, is appended to the success file, and the queue is
        // saved at once.
        if (item.state == 2) {
            synchronized(tasks) {
                tasks.remove(item)
                val sitems = decodeItems(readFile(successFile))
                sitems.add(item)
                writeFile(successFile, Json.encodeToString(sitems))
            }

            saveTasks()
        } else if (item.state == -1 || item.state == 4) {
            delayer.schedule({
                saveTasks()
            }, 1000)
        } else if (item.state == -2) {
            synchronized(tasks) {
                val t = tasks.firstOrNull { s->
                    sameKey(s, item)
                }
                if(t != null) {
                    tasks.remove(t)
                    writeFile(tasksFile, Json.encodeToString(tasks))
                } else {
                    val sitems = decodeItems(readFile(successFile))
                    val ss = sitems.firstOrNull { s-> sameKey(s, item) }
                    if(ss != null){
                        sitems.remove(ss)
                        writeFile(successFile, Json.encodeToString(sitems))
                    }
                }
            }
        } else {
            // For other states, a pending save absorbs this change and start is not called.
            if(delayer.pending != null) {
                return
            }
            delayer.schedule({
                saveTasks()
            }, 3000)
            return
        }

        // Reached only for 2, -1, 4 or -2, so a finished, failed or removed item lets start claim
        // the next waiting one.
        start()
    }

    private fun start() {

        var count = 0
        var item: DownloadItem? = null
        // Claiming under the lock by setting 3 keeps concurrent calls from taking the same item.
        synchronized(tasks) {
            item = tasks.firstOrNull { it.state == 0 }
            item?.state = 3
            count = if (item != null) 1 else 0
        }
        item?.run{
            state = 3

            // An item without a name or directory fails, and the search moves on to the next item.
            if(fileName.isNullOrEmpty() || saveDir.isNullOrEmpty()) {
                msg = "未设置文件存储位置"
                state = -1
                onChange(this@run)
                start()
            } else if(state != 3) {
                start()
            } else {
                GlobalScope.launch {

                    msg = "加载文件信息"
                    onChange(this@run)

                    // readFileInfo stores "" when Content-Type is absent, so such items are probed
                    // again on every start.
                    if(contentType.isEmpty()) {
                        try {
                            readFileInfo(this@run)
                        }catch (e: Exception) {

                            msg = e.message ?: "加载失败"
                            state = -1
                            onChange(this@run)
                            start()
                            return@launch
                        }
                    }
                    // If state moved away from 3 during the probe, for example by removal, the
                    // download is not begun.
                    if(state != 3) return@launch


                    onChange(this@run)
                    runTask(this@run)
                }
            }

            // count is at most 1 here, so this keeps claiming items until none in state 0 remains.
            if(count < 5){
                start()
            }
        }
    }

    fun saveTasks() {
        synchronized(tasks) {
            writeFile(tasksFile, Json.encodeToString(tasks))
        }
    }

    /**
     * The directory is compared case-insensitively and the file name exactly, so "/Dl" and "/dl"
     * with the same name match.
     */
    private fun sameKey(a: DownloadItem, b: DownloadItem): Boolean =
        a.saveDir.equals(b.saveDir, true) && a.fileName == b.fileName

    /**
     * A null string (no file) yields an empty mutable list, while invalid JSON throws.
     */
    private fun decodeItems(s: String?): MutableList<DownloadItem> =
        if (s == null) mutableListOf() else Json.decodeFromString(s)

    private fun readFile(file: Path): String? =
        if (FileSystem.SYSTEM.exists(file)) FileSystem.SYSTEM.read(file) { readUtf8() } else null

    private fun writeFile(file: Path, text: String) {
        FileUtils.writeText(file, text)
    }
}
