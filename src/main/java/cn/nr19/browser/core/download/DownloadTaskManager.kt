/*
 * Keeps one DownloadProgress per task id in a StateFlow and runs each download in its own
 * coroutine, using the first DownloadSource whose type matches the task. Callers can start, pause,
 * resume, cancel, retry or remove tasks by id. Every state change goes through updateTaskState,
 * which hands active tasks to 下载前台服务, refreshes its notification and shows completion or failure
 * notices. activeJobs and cancelCallbacks are concurrent maps keyed by task id and shared by all
 * methods. The foreground service is started before a job is launched, and stopServiceIfIdle stops
 * it once no job is registered and no task is Waiting or InProgress.
 */
package cn.nr19.browser.core.download

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.AppUtils
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.gecko.是火狐扩展包
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.PlayOnScreenAction
import app.files.UrlUtils
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import android.util.Log

class DownloadTaskManager(
    private val tasks: List<DownloadSource>,
    directory: DownloadDirectory
) {
    /**
     * SupervisorJob keeps one failing download from cancelling the scope or the other downloads.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    internal val taskState = MutableStateFlow<Map<String, DownloadProgress>>(emptyMap())
    val taskStateFlow: StateFlow<Map<String, DownloadProgress>> = taskState.asStateFlow()
    /**
     * Each entry is removed by its own job's finally block, or earlier by pause, cancel or retry.
     */
    internal val activeJobs: MutableMap<String, Job> = ConcurrentHashMap()

    /**
     * While an id has an entry here, pauseTask cancels the task instead of pausing it, and
     * removeTask always cancels it.
     */
    private val cancelCallbacks: MutableMap<String, () -> Unit> = ConcurrentHashMap()

    fun isTaskActive(id: String): Boolean = activeJobs[id]?.isActive == true

    /**
     * A finished job left in the map is dropped first, and a running one is only observed, so two
     * calls for one id never start two downloads.
     */
    fun startTask(task: DownloadTask): Flow<DownloadProgress> {
        if (activeJobs[task.taskId]?.isActive == false) {
            activeJobs.remove(task.taskId)
        }
        if (activeJobs[task.taskId]?.isActive == true) {
            return observeTask(task.taskId)
        }

        val downloader = tasks.find { it.type == task.type }
        // With no matching source, the task is recorded as Failed(0, -1), and no job is launched
        // and no service is started.
        if (downloader == null) {
            updateTaskState(
                task.taskId,
                DownloadProgress(task, DownloadState.Failed(未找到下载器异常(task.type), 0, -1))
            )
            return observeTask(task.taskId)
        }

        AppUtils.requestNotificationPermission()
        val ctx = App.instance
        if (下载前台服务.instance == null) {
            ctx.startForegroundService(Intent(ctx, 下载前台服务::class.java))
        }
        updateTaskState(task.taskId, DownloadProgress(task, DownloadState.Waiting))

        lateinit var job: Job
        val jobRef = kotlin.jvm.internal.Ref.ObjectRef<Job?>()
        // The job starts LAZY so it is stored in activeJobs and jobRef before its body runs;
        // otherwise the identity check in finally could run first and leave a stale entry.
        job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                updateTaskState(task.taskId, DownloadProgress(task, DownloadState.InProgress(0, -1)))
                DownloadStartRetryLambda(downloader, task, this@DownloadTaskManager, jobRef).run()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // The zero counts are filled from the previous state by updateTaskState when that
                // state had any progress.
                updateTaskState(task.taskId, DownloadProgress(task, DownloadState.Failed(e, 0, 0)))
            } finally {
                cancelCallbacks.remove(task.taskId)
                // A retry may already have stored a newer job under this id, so only this job's
                // own entry is removed.
                if (activeJobs[task.taskId] === job) {
                    activeJobs.remove(task.taskId)
                }
            }
        }
        activeJobs[task.taskId] = job
        jobRef.element = job
        job.start()

        return observeTask(task.taskId)
    }

    fun resumeTask(id: String): Flow<DownloadProgress>? {
        // An unknown id or a completed task throws an IllegalStateException.
        val p = taskState.value[id] ?: throw IllegalStateException("任务不存在: $id")
        if (p.state is DownloadState.Completed) error("任务已完成")
        // A task that is not running restarts from its stored DownloadTask.
        return if (isTaskActive(id)) observeTask(id) else startTask(p.task)
    }

    fun pauseTask(id: String) {
        val p = taskState.value[id] ?: return
        // Only Waiting or InProgress tasks can be paused; other states are ignored.
        if (p.state !is DownloadState.InProgress && p.state !is DownloadState.Waiting) return
        if (cancelCallbacks.containsKey(id)) {
            cancelTask(id)
            return
        }
        activeJobs.remove(id)?.cancel()
        val st = p.state
        // A Waiting task has no byte counts, so it becomes Paused(0, -1).
        val downloaded = (st as? DownloadState.InProgress)?.downloaded ?: 0L
        val total = (st as? DownloadState.InProgress)?.total ?: -1L
        updateTaskState(id, p.copy(state = DownloadState.Paused(downloaded, total)))
        stopServiceIfIdle()
    }

    fun cancelTask(id: String) {
        val p = taskState.value[id] ?: return
        activeJobs.remove(id)?.cancel()
        val cancelCallback = cancelCallbacks.remove(id)
        val st = p.state
        val downloaded = when (st) {
            is DownloadState.InProgress -> st.downloaded
            is DownloadState.Paused -> st.downloaded
            is DownloadState.Failed -> st.downloaded
            else -> 0L
        }
        val total = when (st) {
            is DownloadState.InProgress -> st.total
            is DownloadState.Paused -> st.total
            is DownloadState.Failed -> st.total
            else -> -1L
        }
        // A cancel is stored as Failed with a CancellationException cause, which updateTaskState
        // does not announce as a failure. Byte counts carry over from InProgress, Paused or
        // Failed.
        updateTaskState(id, p.copy(state = DownloadState.Failed(CancellationException("已取消"), downloaded, total)))
        // The callback runs after the state update, and any exception it throws is discarded.
        runCatching { cancelCallback?.invoke() }
        stopServiceIfIdle()
    }

    internal fun updateTaskState(id: String, progress: DownloadProgress) {
        val oldMap = taskState.value
        val old = oldMap[id]
        // A failure without progress keeps the progress of the previous state
        val patched = if (progress.state is DownloadState.Failed &&
            progress.state.downloaded <= 0L &&
            old != null
        ) {
            // Example: old InProgress(4000, 10000) and new Failed(e, 0, 0) give Failed(e, 4000,
            // 10000). An old Waiting state yields 0 and -1, so the new state is kept as it is.
            val oldDownloaded = when (val s = old.state) {
                is DownloadState.InProgress -> s.downloaded
                is DownloadState.Paused -> s.downloaded
                is DownloadState.Failed -> s.downloaded
                else -> 0L
            }
            val oldTotal = when (val s = old.state) {
                is DownloadState.InProgress -> s.total
                is DownloadState.Paused -> s.total
                is DownloadState.Failed -> s.total
                else -> -1L
            }
            if (oldDownloaded > 0L || oldTotal > 0L) {
                progress.copy(state = DownloadState.Failed(progress.state.cause, oldDownloaded, oldTotal))
            } else progress
        } else progress
        taskState.update { it + (id to patched) }
        // pendingTasks holds only Waiting and InProgress tasks.
        val active = taskState.value.values.filter { it.state is DownloadState.Waiting || it.state is DownloadState.InProgress }
        下载前台服务.pendingTasks = active
        val now = SystemClock.uptimeMillis()
        val hasInProgress = active.any { it.state is DownloadState.InProgress }
        // While a download is running, refresh the notification at most every 500 ms
        if (active.isEmpty() || !hasInProgress || now - 下载前台服务.lastUpdateTime >= 500) {
            下载前台服务.lastUpdateTime = now
            下载前台服务.instance?.let { svc ->
                runCatching {
                    val mgr = svc.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    mgr.notify(1146050382, svc.buildNotification(下载前台服务.pendingTasks))
                }
            }
        }
        // Notices apply only to an id that already had an entry and whose state changed, so the
        // first entry for a task never triggers one.
        val old2 = old ?: return
        val new = patched
        if (old2.state == new.state) return
        if (new.state is DownloadState.Completed) {
            // "silent" suppresses every completion notice; "kernel" keeps the notification but
            // skips the dialog.
            if (new.task.metadata["open"] != "silent") {
                val fileName = new.task.resolveDisplayName()
                DownloadNotifier.showCompleteNotification(App.getString2(R.string.下载完成), fileName, new.task.metadata["open"] ?: "download")
                val path = new.state.path
                if (new.task.metadata["open"] != "kernel" && new.task.metadata["open"] != "silent") {
                    val isFirefoxExtension = 是火狐扩展包(fileName, 文件 = File(path))
                    val ext = (UrlUtils.getExtension(fileName) ?: UrlUtils.getExtension(path))
                        ?.lowercase(Locale.ROOT) ?: ""
                    // A file counts as installable if 是火狐扩展包 matches it, its extension is apk, mqz
                    // or mkz, or its name or path contains ".apk.1".
                    val isInstallable = isFirefoxExtension || ext == "apk" || ext == "mqz" || ext == "mkz" ||
                        path.contains(".apk.1", ignoreCase = true) || fileName.contains(".apk.1", ignoreCase = true)
                    val isHls = UrlUtils.isStreamingUrl(fileName) || UrlUtils.isStreamingUrl(path) || ext == "ts" || new.task.type == 下载类型.M3U8
                    // The install check wins over the play check, and open is used when neither
                    // matches.
                    val action = if (isInstallable) {
                        App.getString2(R.string.安装)
                    } else if (isHls) {
                        App.getString2(R.string.播放)
                    } else {
                        App.getString2(R.string.打开)
                    }
                    val content = "$fileName ${if (isInstallable) {
                        App.getString2(R.string.下载完成是否安装)
                    } else if (isHls) {
                        App.getString2(R.string.下载完成是否播放)
                    } else {
                        App.getString2(R.string.下载完成是否打开)
                    }}"
                    App.withActivity(ConfirmOrEditAction(
                        null,
                        content,
                        action,
                        App.getString2(R.string.取消),
                        PlayOnScreenAction(path, fileName, 1),
                        0
                    ))
                }
            }
        } else if (new.state is DownloadState.Failed && new.state.cause !is CancellationException) {
            DownloadNotifier.showCompleteNotification(App.getString2(R.string.下载失败), new.task.resolveDisplayName(), new.task.metadata["open"] ?: "download")
        }
    }

    internal fun stopServiceIfIdle() {
        // The service stops only when no job is registered and no task is still Waiting or
        // InProgress.
        if (activeJobs.isEmpty() &&
            taskState.value.values.none { it.state is DownloadState.Waiting || it.state is DownloadState.InProgress }) {
            val ctx = App.instance
            下载前台服务.pendingTasks = emptyList()
            ctx.stopService(Intent(ctx, 下载前台服务::class.java))
        }
    }

    fun removeTask(id: String) {
        // Cancelling first stops the job and runs its callback; the Failed state written by the
        // cancel is then dropped with the entry.
        if (activeJobs.containsKey(id) || cancelCallbacks.containsKey(id)) {
            cancelTask(id)
        }
        taskState.value = taskState.value - id
        stopServiceIfIdle()
    }

    /**
     * The flow emits nothing until the id has an entry, and it goes silent without completing once
     * the entry is removed.
     */
    fun observeTask(id: String): Flow<DownloadProgress> =
        taskStateFlow.map { it[id] }.filterNotNull()

    fun retryTask(id: String) {
        val p = taskState.value[id] ?: throw IllegalStateException("任务不存在: $id")
        // Cancelled tasks are stored as Failed, so they can be retried too.
        if (p.state !is DownloadState.Failed && p.state !is DownloadState.Paused) {
            Log.w("DownloadTaskManager", "仅失败或暂停的任务可重试")
            return
        }
        // The old job is cancelled and removed first; otherwise startTask would find it still
        // active and only observe it.
        activeJobs[id]?.cancel()
        activeJobs.remove(id)
        startTask(p.task)
    }
}
