/*
 * Mirrors the download engine's task table into DownloadInfo records and tells listeners when
 * tasks are added, change or disappear. A collector on taskStateFlow rebuilds one record per task
 * on every emission. It maps each engine state to a numeric status and a percent stored in
 * threadCount, files the record under its savePath and compares it with the previous one. Listener
 * callbacks are posted to a main-thread scope, and in-progress refreshes are throttled per task.
 * deleteTask and getTasks use the taskPaths and tasks maps that the collector fills, while
 * updateContentLength is a separate HEAD lookup.
 */
package cn.obsavan.mtools.net.download

import android.net.Uri
import cn.obsavan.apps.App
import cn.nr19.browser.core.download.DownloadTaskManager
import cn.nr19.browser.core.download.DownloadHolder
import cn.nr19.browser.core.download.DownloadState
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.files.HttpClients
import okhttp3.Request

class MDownloader {
    val manager: DownloadTaskManager = DownloadHolder.engine
    val listeners = CopyOnWriteArrayList<DownloadListener>()
    //Map<savePath, taskId>
    val taskPaths = ConcurrentHashMap<String, String>()
    //Map<savePath, DownloadInfo>
    private val tasks = ConcurrentHashMap<String, DownloadInfo>()
    /**
     * Holds the task ids already announced through onTaskAdded; only the collector touches it, and
     * it handles one emission at a time.
     */
    private val startedUrls = HashSet<String>()

    /**
     * Listener callbacks run on the main thread; because the collector runs on Default, every
     * launch here is dispatched rather than run inline.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + Job())

    //Map<savePath, 上次进度刷新时间>
    private val lastProgressTimes = ConcurrentHashMap<String, Long>()

    init {
        CoroutineScope(Dispatchers.Default + Job()).launch {
            manager.taskStateFlow.collect { map ->
                val seen = HashSet<String>()
                map.values.forEach { progress ->
                    val task = progress.task
                    val state = progress.state
                    val path = (state as? DownloadState.Completed)?.path
                    val name = task.fileName ?: task.resolveDisplayName()
                    // Normalises the directory to end in a slash, so "downloads" becomes
                    // "downloads/".
                    val dir = task.saveDir.let { if (it.endsWith("/")) it else "$it/" }

                    val saveKey = (path ?: "") //未完成时路径为空，用空串占位

                    val info = DownloadInfo().apply {
                        url = task.url
                        fileName = name
                        saveDir = dir
                        cookie = saveKey
                    }

                    // Status codes used here: 0 waiting, 2 in progress, 3 paused or cancelled, 4
                    // failed, 5 completed; threadCount carries a 0 to 100 percent.
                    when (state) {
                        is DownloadState.Waiting -> {
                            info.status = 0
                            info.threadCount = 0
                        }
                        is DownloadState.InProgress -> {
                            info.status = 2
                            info.downloadedSize = state.downloaded
                            info.fileLength = state.total
                            // The engine's speed is carried in totalSize, and the change check
                            // below compares it, so a speed change alone triggers a refresh.
                            info.totalSize = state.speed
                            info.tag = state.note ?: "" //进度描述供UI展示
                            // Converts the fractional progress to a clamped percent, e.g. 0.375
                            // gives 37.
                            info.threadCount = (progress.progress * 100).toInt().coerceIn(0, 100)
                        }
                        is DownloadState.Paused -> {
                            info.status = 3
                            info.downloadedSize = state.downloaded
                            info.fileLength = state.total
                            info.threadCount = (progress.progress * 100).toInt()
                        }
                        is DownloadState.Completed -> {
                            info.status = 5
                            info.threadCount = 100

                            //path可能是content:// uri，也可能是文件绝对路径，分别取文件大小
                            val finalPath = state.path
                            // A content URI is sized through an asset descriptor; an error or null
                            // descriptor yields 0, which leaves fileLength and downloadedSize
                            // unset in this record.
                            if (finalPath.startsWith("content:")) {
                                val uri = Uri.parse(finalPath)
                                val fileLen = runCatching {
                                    App.getContext().contentResolver.openAssetFileDescriptor(uri, "r")?.use {
                                        it.length
                                    } ?: 0L
                                }.getOrDefault(0L)
                                info.cookie = finalPath
                                if (fileLen > 0L) {
                                    info.fileLength = fileLen
                                    info.downloadedSize = fileLen
                                }
                            } else {
                                val file = File(finalPath)
                                val fileLen = if (file.exists()) file.length() else 0L
                                info.cookie = finalPath
                                if (fileLen > 0L) {
                                    info.fileLength = fileLen
                                    info.downloadedSize = fileLen
                                }
                            }
                        }
                        is DownloadState.Failed -> {
                            // A cancellation is reported as paused (3) rather than failed (4).
                            val cancelled = state.cause is CancellationException
                            info.status = if (cancelled) 3 else 4
                            info.downloadedSize = state.downloaded
                            info.fileLength = state.total
                            state.cause.message
                            // Percent of bytes received, e.g. 512 of 2048 gives 25; it is capped
                            // at 99 so a failed task never shows 100, and an unknown total gives
                            // 0.
                            info.threadCount = if (state.total > 0) {
                                ((state.downloaded.toDouble() / state.total) * 100).toInt().coerceIn(0, 99)
                            } else 0
                        }
                    }

                    // Keys seen in this emission are kept so the cleanup below can drop records
                    // the engine no longer lists.
                    seen.add(info.savePath)
                    taskPaths[info.savePath] = task.taskId
                    // The final path or content URI is also mapped to the task id, so deleteTask
                    // can be called with a completed file's location.
                    if (info.cookie.isNotBlank()) taskPaths[info.cookie] = task.taskId

                    val old = tasks[info.savePath]
                    tasks[info.savePath] = info

                    // The first emission for a task id fires onTaskAdded; later ones notify only
                    // when status, percent, bytes, speed or note changed.
                    if (!startedUrls.contains(task.taskId)) {
                        //首次收到此任务
                        startedUrls.add(task.taskId)
                        scope.launch { listeners.forEach { runCatching { it.onTaskAdded(info) } } }
                    } else if (old == null ||
                        (old.status != info.status ||
                         old.threadCount != info.threadCount ||
                         old.downloadedSize != info.downloadedSize ||
                         old.totalSize != info.totalSize ||
                         old.tag != info.tag)) {
                        //限制进度高频UI刷新开销(400ms)
                        if (old != null && old.status == info.status && old.status == 2) {
                            // Throttling applies only while the task stays in progress, so a
                            // status change always goes through; updates at 0, 150 and 420 ms
                            // deliver the first and third.
                            val now = System.currentTimeMillis()
                            // The 400 ms window uses one timestamp per task, so tasks do not
                            // suppress each other. A suppressed update is lost
                            // rather than queued, because tasks already holds the new info.
                            if (now - (lastProgressTimes[info.savePath] ?: 0L) < 400) return@forEach
                            lastProgressTimes[info.savePath] = now
                        }
                        // Each listener is wrapped in runCatching so one throwing listener does
                        // not stop the rest; onTaskDone fires for any change, not only completion.
                        scope.launch { listeners.forEach { runCatching { it.onTaskDone(info) } } }
                    }
                }

                //清理已不在引擎任务表中的任务
                val removed = tasks.keys.filter { it !in seen }
                // success is true only when the last known status was completed (5).
                removed.forEach { path ->
                    val info = tasks[path]
                    val success = info?.status == 5
                    tasks.remove(path)
                    taskPaths.remove(path)
                    lastProgressTimes.remove(path)
                    scope.launch { listeners.forEach { runCatching { it.onTaskMessage(path, success) } } }
                }
            }
        }
    }

    /**
     * url can be a savePath, a final file path or a content URI, since each may key taskPaths; the
     * file is deleted even when no task matches, and delete errors are ignored.
     */
    fun deleteTask(url: String, deleteFile: Boolean) {
        val taskId = taskPaths[url]
        if (taskId != null) {
            manager.removeTask(taskId)
        }
        if (deleteFile) {
            if (url.startsWith("content:")) {
                runCatching {
                    App.getContext().contentResolver.delete(Uri.parse(url), null, null)
                }
            } else {
                runCatching {
                    File(url).delete()
                }
            }
        }
    }

    fun getTasks(): java.util.ArrayList<DownloadInfo> {
        //按引擎任务表倒序返回
        val r = java.util.ArrayList<DownloadInfo>()
        // Inverts taskPaths to id to path, taking only paths that key a record: a finished task is
        // also mapped from its final path, which keys no record when it differs from savePath.
        val order = HashMap<String, String>(taskPaths.size)
        for ((path, id) in taskPaths) if (tasks.containsKey(path)) order[id] = path
        // Records are emitted in the reverse of the engine map's key order; engine ids without a
        // stored record are skipped.
        val registry = manager.taskStateFlow.value.keys.toList()
        for (taskId in registry.reversed()) {
            val path = order[taskId] ?: continue
            tasks[path]?.let { r.add(it) }
        }
        return r
    }

    companion object {
        /**
         * Sends a HEAD request with the record's headers and blocks until it returns. A failed
         * request leaves fileLength unchanged, while a missing or non-numeric Content-Length sets
         * it to -1.
         */
        @JvmStatic
        fun updateContentLength(info: DownloadInfo) {
            val response = try {
                val builder = Request.Builder()
                builder.url(info.url)
                builder.method("HEAD", null)
                info.headers?.forEach { (k, v) -> builder.header(k, v) }
                HttpClients.getClient(20000L, true).newCall(builder.build()).execute()
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            try {
                // use closes the response even when reading the header throws.
                response.use {
                    val contentLength = it.header("Content-Length")
                    info.fileLength = contentLength?.toLongOrNull() ?: -1L
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
