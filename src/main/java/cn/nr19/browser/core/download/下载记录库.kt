/*
 * On the first call to start, rebuilds the engine's task states from the stored DownloadSql rows.
 * It then collects every snapshot of the engine's task-state flow and writes each task back to its
 * row. Restored rows and snapshot tasks are both tracked in taskKeys. A row is deleted only when
 * its key is tracked but missing from the latest snapshot. Rows that were running or waiting when
 * stored come back as paused, and their keys are queued in restartKeys.
 */
package cn.nr19.browser.core.download

import android.net.Uri
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.DownloadSql
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import org.litepal.LitePal

/**
 * 下载任务数据库同步器。
 *
 * 只负责把下载引擎内存中的任务状态写入 LitePal 的 DownloadSql，
 * 并在启动时从中恢复下载列表。
 */
object 下载记录库 {
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    private val mutex = Mutex()
    /**
     * Time of the last row write per task id, used to throttle writes while a task is in progress.
     */
    private val progressTimes = ConcurrentHashMap<String, Long>()
    /**
     * Only rows whose keys are in this set can be deleted by syncAll, so untracked rows survive a
     * snapshot that lacks them.
     */
    private val taskKeys = ConcurrentHashMap.newKeySet<String>()
    /**
     * Holds keys of restored rows whose stored state was 1 or 6; additions synchronize on the list
     * itself.
     */
    val restartKeys = mutableListOf<String>()
    /**
     * After the first call, later calls to start return at once.
     */
    private var started = false

    fun start() {
        if (started) return
        started = true
        runCatching {
            val existing = LitePal.findAll(DownloadSql::class.java)
            existing.forEach { row ->
                val taskKey = row.taskKey.ifBlank { "legacy-${row.id}" }
                if (!DownloadHolder.engine.taskStateFlow.value.containsKey(taskKey)) {
                    // recordTask stores directories with a trailing slash, so it is removed here,
                    // for example "/sdcard/Download/" becomes "/sdcard/Download".
                    val dir = row.dir.ifBlank { DownloadDirectory.getDownloadDir() }.let { if (it.endsWith("/")) it.dropLast(1) else it }
                    val name = row.name.takeIf { it.isNotBlank() }
                    val metadata = jsonToMap(row.meta)
                    val downloadUrl = row.downloadUrl
                    val type = if (row.isM3u8) 下载类型.M3U8 else DownloadTaskFactory.detectType(row.downloadUrl, name)
                    val task = DownloadTaskFactory.createTask(
                        type,
                        downloadUrl,
                        dir,
                        name,
                        name,
                        taskKey,
                        jsonToMap(row.headers),
                        metadata,
                        true
                    )
                    val partsState = MultipartStore.loadParts(MultipartStore.getPartsFile(taskKey))
                    // The byte count prefers the parts file over row.cur, while the total prefers
                    // row.total over the parts file; for example, parts 0 and cur 500 give 500,
                    // and if neither is known the total is -1.
                    val fromBytes = partsState?.downloadedSize?.takeIf { it > 0 } ?: row.cur.takeIf { it > 0 } ?: 0L
                    val total = row.total.takeIf { it > 0 } ?: partsState?.totalSize?.takeIf { it > 0 } ?: -1L
                    // Used only for completed rows: the "download_uri" metadata, else the existing
                    // file, else the path dir/name, or dir/"download" when there is no name.
                    val uri = metadata["download_uri"] ?: name?.let { File(dir, it).takeIf(File::exists)?.absolutePath } ?: File(dir, name ?: "download").absolutePath
                    // The codes match the ones recordTask writes; any code other than 8 or 16
                    // restores as paused.
                    val state = when (row.state) {
                        8 -> DownloadState.Completed(uri)
                        16 -> DownloadState.Failed(IllegalStateException("上次下载失败"), fromBytes, total)
                        else -> DownloadState.Paused(fromBytes, total)
                    }
                    DownloadHolder.engine.updateTaskState(task.taskId, DownloadProgress(task, state))
                    // Codes 1 (in progress) and 6 (waiting) mean the download was cut off, so the
                    // key is queued for a restart.
                    if (row.state == 1 || row.state == 6) {
                        state.takeIf { it is DownloadState.Paused }?.run { synchronized(restartKeys) { restartKeys.add(taskKey) } }
                    }
                    taskKeys.add(taskKey)
                    if (row.taskKey.isBlank()) {
                        row.taskKey = taskKey
                        row.save()
                    }
                }
            }
        }.onFailure { it.printStackTrace() }
        // Each emitted snapshot triggers a full sync on the IO scope.
        scope.launch {
            DownloadHolder.engine.taskStateFlow.collect { syncAll(it) }
        }
    }

    private suspend fun syncAll(tasks: Map<String, DownloadProgress>) {
        // The mutex stops overlapping snapshots from interleaving their row writes and deletes.
        mutex.withLock {
            val alive = HashSet<String>()
            tasks.forEach { (taskId, progress) ->
                alive.add(taskId)
                taskKeys.add(taskId)
                recordTask(progress)
            }
            LitePal.findAll(DownloadSql::class.java).forEach {
                if (it.taskKey.isNotBlank() && taskKeys.contains(it.taskKey) && !alive.contains(it.taskKey)) {
                    it.delete()
                }
            }
        }
    }

    private fun recordTask(p: DownloadProgress) {
        val task = p.task
        val now = System.currentTimeMillis()
        // A failure caused by cancellation is stored as 5 (paused), so after a restart it comes
        // back paused rather than failed.
        val state = when (p.state) {
            is DownloadState.Waiting -> 6
            is DownloadState.InProgress -> 1
            is DownloadState.Paused -> 5
            is DownloadState.Completed -> 8
            is DownloadState.Failed -> if (p.state.cause is CancellationException) 5 else 16
        }
        val isProgress = p.state is DownloadState.InProgress
        val taskId = task.taskId
        val lastTime = progressTimes[taskId] ?: 0L
        // Throttle: an in-progress update within 800 ms of the last write is skipped if the stored
        // state is unchanged. For example, after a write at 1000 ms, an update at 1500 is skipped
        // and one at 1900 is written.
        if (isProgress && now - lastTime < 800L) {
            val old = LitePal.where("taskKey=?", taskId).findFirst(DownloadSql::class.java)
            if (old != null && old.state == state) return
        }
        progressTimes[taskId] = now
        val row = LitePal.where("taskKey=?", taskId).findFirst(DownloadSql::class.java) ?: DownloadSql().apply { taskKey = taskId }
        row.downloadUrl = task.url
        row.name = task.fileName ?: task.resolveDisplayName()
        row.dir = task.saveDir.let { if (it.endsWith("/")) it else "$it/" }
        // Headers and metadata are stored as JSON object strings, or as "" when empty or when
        // serialization fails; jsonToMap reads them back.
        row.headers = task.headers.takeIf { it.isNotEmpty() }?.let { map ->
            runCatching {
                JSONObject().also { json -> map.forEach { (k, v) -> json.put(k, v) } }.toString()
            }.getOrDefault("")
        } ?: ""
        row.meta = task.metadata.takeIf { it.isNotEmpty() }?.let { map ->
            runCatching {
                JSONObject().also { json -> map.forEach { (k, v) -> json.put(k, v) } }.toString()
            }.getOrDefault("")
        } ?: ""
        row.state = state
        when (val s = p.state) {
            is DownloadState.InProgress -> {
                row.cur = s.downloaded
                row.total = s.total
            }
            is DownloadState.Completed -> {
                val path = s.path
                val name = task.fileName ?: path.substringAfterLast('/', path)
                row.name = name
                // "content:" URIs are sized through an asset descriptor and other paths by file
                // length; a size of 0 leaves cur and total unchanged.
                val size = if (path.startsWith("content:")) {
                    runCatching { App.getContext().contentResolver.openAssetFileDescriptor(Uri.parse(path), "r")?.use { it.length } ?: 0L }.getOrDefault(0L)
                } else {
                    File(path).takeIf(File::exists)?.length() ?: 0L
                }
                if (size > 0) {
                    row.cur = size
                    row.total = size
                }
            }
            is DownloadState.Paused -> {
                row.cur = s.downloaded
                // An unknown total (≤ 0) keeps the value already stored.
                if (s.total > 0) row.total = s.total
            }
            is DownloadState.Failed -> {
                if (s.downloaded > 0) row.cur = s.downloaded
                if (s.total > 0) row.total = s.total
            }
            is DownloadState.Waiting -> Unit
        }
        row.isM3u8 = task.type == 下载类型.M3U8
        row.save()
    }

    private fun jsonToMap(s: String): Map<String, String> {
        // Blank or malformed JSON gives an empty map, and every value is read as a string.
        if (s.isBlank()) return emptyMap()
        return runCatching {
            val json = JSONObject(s)
            buildMap<String, String> {
                val keys = json.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    put(key, json.optString(key))
                }
            }
        }.getOrDefault(emptyMap())
    }
}
