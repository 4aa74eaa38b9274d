/*
 * Keeps a download queue and a finished list, stores both as JSON under AppPaths.dataDir, and runs
 * each task as a coroutine keyed by filePath(). Tasks move through integer states: create adds
 * them as 0, startNext claims them as 3, and start's coroutine sets 1 before collecting
 * MDownTask's flow through DownloadCollector. updateTask is the hub: it notifies listeners,
 * schedules saves, and on 2, -1 or 4 calls startNext so a queued task can take the freed slot.
 * Each list is guarded by locking on itself, and jobs by locking on the map.
 */
package cn.obsavan.mtools.net.download

import cn.obsavan.extend.jian.ClientConfigurer
import cn.nr19.mdown.io.GetFileInfoFailed
import g4.AppPaths
import g4.Delayer
import g4.FileIo
import g4.SerialList
import h4.StringUtils
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.contentLength
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.t_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mf.JsonFormat
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path.Companion.toPath
import okio.buffer
import okio.use

/**
 * 下载服务
 */
class MDownload {

    /**
     * The code here locks on each list itself before using it, and create and stopAll do the same
     * from outside.
     */
    val listeners = SerialList<DownloadListener>(null)   // 下载监听器
    val tasks = SerialList<TaskItem>(null)       //任务列表
    val successTasks = SerialList<TaskItem>(null) // 成功任务列表

    val tasksFile = AppPaths.dataDir / "mt/downloads.json"
    val successFile = AppPaths.dataDir / "mt/downloadSuccess.json"

    val delayer = Delayer()

    /**
     * Holds at most one registered coroutine Job per filePath(); starting the same path again
     * cancels the earlier one.
     */
    val jobs = HashMap<String, Job>()

    init {
        synchronized(tasks){
            // A missing or empty file leaves the queue empty, and a decode failure is swallowed
            // the same way.
            val text = if (FileSystem.SYSTEM.exists(tasksFile)) {
                FileSystem.SYSTEM.source(tasksFile).buffer().use { it.readUtf8() }
            } else {
                null
            }
            if (!text.isNullOrEmpty()) {
                try {
                    tasks.addAll(JsonFormat.Default.decodeFromString(SerialList.serializer(TaskItem.serializer()),text))

                    var isSaved = false
                    tasks.forEach {
                        //加载时将下载中的任务设置为暂停
                        if(it.state==1){
                            it.state=4
                            isSaved = true
                        }
                    }
                    if(isSaved)
                        // The file is written back only when at least one task was changed.
                        saveTasks(1)
                } catch (e: Exception) {
                }
            }
        }
        synchronized(successTasks){
            try {
                val ts = if (FileSystem.SYSTEM.exists(successFile)) {
                    FileSystem.SYSTEM.source(successFile).buffer().use { it.readUtf8() }
                } else {
                    null
                }
                ts?.let {
                    // Any read or decode failure leaves successTasks empty.
                    successTasks.addAll(JsonFormat.Default.decodeFromString(SerialList.serializer(TaskItem.serializer()),ts))
                }
            } catch (_: Exception) { }
        }
    }

    fun addListener(lis: DownloadListener){
        synchronized(listeners){
            // Adding a listener that is already present (by equality) does nothing.
            if(listeners.none { it == lis })
                listeners.add(lis)
        }
    }

    fun updateTask(task: TaskItem){
        // Listeners are called first, under the listeners lock, so they see the task before any
        // removal or save below.
        synchronized(listeners){
            listeners.forEach { lis->
                lis.onUpdate(task)
            }
        }

        when (task.state) {
            1 -> {
                // 下载中，延迟保存任务列表
                if (delayer.pending == null) {
                    delayer.post({
                        saveTasks(1)
                    }, 3000)
                }
            }
            2 -> {
                // 已完成
                synchronized(tasks){
                    tasks.remove(task)
                }
                synchronized(successTasks){
                    // An earlier success entry with the same filePath is replaced, and the task
                    // goes to index 0 so the newest finish comes first.
                    successTasks.firstOrNull{
                        it.filePath()==task.filePath()
                    }?.let {
                        successTasks.remove(it)
                    }
                    successTasks.add(0,task)
                }
                // Both lists changed, hence type 0; startNext then fills the slot this task held.
                saveTasks(0)
                startNext()
            }
            -1,4 -> {
                // 出错 暂停
                delayer.post({
                    saveTasks(1)
                },50)
                startNext()
            }
            else -> {
                // 其他状态，延迟保存任务列表
                if (delayer.pending == null) {
                    delayer.post({
                        saveTasks(1)
                    }, 3000)
                }
            }
        }
    }

    fun notifyFinished(filePath:String, success: Boolean){
        synchronized(listeners){
            listeners.forEach { lis->
                lis.onRemoved(filePath,success)
            }
        }
    }

    /** 移除任务
     * @param task 下载对象
     * @param success 是否为已完成任务
     */
    fun removeTask(task: TaskItem, success:Boolean){
        // The running job is cancelled before the list entry and file are removed.
        stop(task.filePath())
        if (success){
            synchronized(successTasks) {
                successTasks.remove(task)
                saveTasks(2)
                // notifyFinished runs inside the list lock, after the save.
                notifyFinished(task.filePath(), success)
            }
        }else{
            synchronized(tasks){
                tasks.remove(task)
                saveTasks(1)
                notifyFinished(task.filePath(), success)
            }
        }
        // This also deletes a folder next to the file, named by the MD5 hex of the whole URL.
        // Delete failures are ignored; the list removal above still stands.
        try {
            FileSystem.SYSTEM.delete(task.filePath().toPath(false),false)
            task.filePath().toPath(false).parent?.let {
                val nfilePath = task.url.encodeUtf8().md5().hex()
                val nfile = it / nfilePath
                if(FileSystem.SYSTEM.exists(nfile)) {
                    FileSystem.SYSTEM.deleteRecursively(nfile)
                }
            }
        }catch (_: Exception){}
    }

    fun removeTask(filePath : String, del: Boolean){
        // Unlike the TaskItem overload, this matches by path string in both lists, removes only
        // the first match in each, and deletes only the file, and only when del is true.
        stop(filePath)
        synchronized(tasks) {
            for((index,v) in tasks.withIndex()){
                if (v.filePath() == filePath) {
                    v.state = 4
                    tasks.removeAt(index)
                    saveTasks(1)
                    notifyFinished(v.filePath(), false)
                    break
                }
            }
        }
        synchronized(successTasks) {
            for((index,v) in successTasks.withIndex()){
                if (v.filePath() == filePath) {
                    v.state = 4
                    successTasks.removeAt(index)
                    saveTasks(2)
                    notifyFinished(v.filePath(), true)
                    break
                }
            }
        }
        if (del) {
            try {
                FileSystem.SYSTEM.delete(filePath.toPath(false), false)
            } catch (_: Exception) {}
        }
    }

    fun startNext(){
        var task: TaskItem? = null
        var count = 0
        // Only the first state-0 task is taken, and only while fewer than 5 tasks are starting or
        // downloading. It is set to 3 under the lock, so the recursive call moves on to the next
        // queued task.
        synchronized(tasks){
            // Example: states [1, 3, 0, 4, 0] give count 2 and claim the first 0; the recursive
            // call counts 3 and claims the second 0; the third call finds none and stops.
            for (item in tasks) {
                if (item.state == 1 || item.state == 3) {
                    count++
                } else if (task == null && item.state == 0) {
                    task = item
                }
            }
            if (task != null && count < 5) {
                task.state = 3
            } else {
                task = null
            }
        }
        if (task != null) {
            // start runs outside the tasks lock; when its checks fail it calls startNext itself.
            start(task)
            startNext()
        }
    }

    /**
     * 开始下载一个任务
     */
    fun start(task: TaskItem) {
        // Also covers callers that skip startNext; any job already registered for this path is
        // cancelled.
        task.state = 3
        synchronized(jobs) { jobs[task.filePath()]?.cancel(null) }

        // A task without saveDir or fileName fails at once with state -1, and the queue moves on.
        if (task.saveDir.isNullOrEmpty() || task.fileName.isNullOrEmpty()) {
            task.msg = "未设置文件存储位置"
            task.state = -1
            updateTask(task)
            startNext()
            return
        }

        if (task.state != 3) {
            startNext()
            return
        }

        val job = Job()
        // put returns the previous job for this path, which is cancelled so one coroutine per path
        // stays registered.
        synchronized(jobs) { jobs.put(task.filePath(), job)?.cancel(null) }
        CoroutineScope(job + Dispatchers.IO).launch {
            task.msg = "加载文件信息"
            updateTask(task)
            var error: Exception? = null
            try {
                // Info is fetched only while contentType is empty, so a task whose info was
                // already read skips the request.
                if (task.contentType.isEmpty()) {
                    readFileInfo(task)      // 读取文件信息 文件大小
                }
            }catch (e: Exception){
                error = e
            }
            if (error!=null){
                // Any exception, including GetFileInfoFailed from readFileInfo, ends here and its
                // message is replaced.
                task.msg = "链接服务端失败"
                task.state = -1
            }

            // Stops before downloading if the fetch failed (-1), stop() marked the task 4
            // meanwhile, or the job was cancelled.
            if (task.state !=3 || !coroutineContext.isActive){
                synchronized(jobs) {
                    // Identity check so that a newer job started for the same path is not
                    // cancelled or removed.
                    if (jobs[task.filePath()] === job) {
                        job.cancel(null)
                        jobs.remove(task.filePath())
                    }
                }
                coroutineContext[Job]?.cancel(null)
                updateTask(task)      // 更新任务状态
                startNext()
                return@launch
            }

            task.state = 1
            updateTask(task)      // 更新任务状态
            val mtask = MDownTask(5,2)

            val collector = DownloadCollector(this@MDownload,task)
            // collect suspends until the download flow ends; each event goes through the collector
            // into updateTask.
            mtask.start(task).collect(collector)
        }
    }

    /** 停止下载任务
     * @param filePath 下载目标目录
     */
    fun stop(filePath: String){
        // Marks only the first task with this path as 4; updateTask and startNext run in a new IO
        // coroutine rather than under the tasks lock.
        synchronized(jobs) { jobs[filePath]?.cancel(null) }
        synchronized(tasks){
            for (item in tasks) {
                if (item.filePath() == filePath){
                    item.state = 4
                    CoroutineScope(Dispatchers.IO).launch{
                        updateTask(item)
                        startNext()
                    }
                    break
                }
            }
        }
    }

    /// 保存任务
    /// type 1 只保存未完成，0 都保存，其他只保存已完成
    fun saveTasks(type : Int){
        val ser = SerialList.serializer(TaskItem.serializer())
        when(type){
            0 -> {
                // Each list is encoded under its own lock, but the file write happens after the
                // lock is released.
                FileIo.write(tasksFile, synchronized(tasks) { JsonFormat.Default.encodeToString(ser,tasks) })
                FileIo.write(successFile, synchronized(successTasks) { JsonFormat.Default.encodeToString(ser,successTasks) })
            }
            1 -> FileIo.write(tasksFile, synchronized(tasks) { JsonFormat.Default.encodeToString(ser,tasks) })
            else -> FileIo.write(successFile, synchronized(successTasks) { JsonFormat.Default.encodeToString(ser,successTasks) })
        }
    }

    companion object {

        @JvmStatic
        fun create(mdown: MDownload, ait: TaskItem)
        {
            // Names ending in .m3u8 or .m3u, in any case, get their last extension replaced by .ts
            // via StringUtils.beforeLast.
            if(ait.fileName!!.endsWith(".m3u8",true)){
                ait.fileName = StringUtils.beforeLast(ait.fileName!!, ".") + ".ts"
            }else if(ait.fileName!!.endsWith(".m3u",true)
            ){
                ait.fileName = StringUtils.beforeLast(ait.fileName!!, ".") + ".ts"
            }

            // 移除同一路径的未完成任务
            synchronized(mdown.tasks) {
                // Paths compare case-insensitively. removeTask is called while this lock is held,
                // which JVM monitors allow because they are reentrant; the loop breaks at once
                // because the list has just changed.
                for (i in 0 until mdown.tasks.size) {
                    val j = mdown.tasks.list[i]
                    if (j.filePath().equals(ait.filePath(), true)) {
                        mdown.removeTask(j, false)
                        break
                    }
                }
            }
            // 移除同一路径的已完成任务
            synchronized(mdown.successTasks) {
                for (i in 0 until mdown.successTasks.size) {
                    val j = mdown.successTasks.list[i]
                    if (j.filePath().equals(ait.filePath(), true)) {
                        mdown.removeTask(j, true)
                        break
                    }
                }
            }

            // onAdd fires before the task is in the list, both under the tasks lock; updateTask
            // with state 0 then only posts a delayed save, and startNext may begin the task.
            synchronized(mdown.tasks){
                ait.state=0
                synchronized(mdown.listeners){
                    mdown.listeners.forEach {lis->
                        lis.onAdd(ait)
                    }
                }
                mdown.tasks.add(ait)
            }
            CoroutineScope(Dispatchers.IO).launch{
                mdown.updateTask(ait)
                mdown.startNext()
            }
        }


        /** 加载文件信息
         * 文件大小、文件类型及是否支持断点续传
         */
        @JvmStatic
        suspend fun readFileInfo(task: TaskItem) {
            withContext(Dispatchers.IO)
            {
                // The client is created on first use and stored in AppPaths.client for later
                // calls.
                if (AppPaths.client == null) {
                    AppPaths.client = HttpClient(ClientConfigurer(1))
                }
                val client = AppPaths.client!!

                val builder = HttpRequestBuilder()
                builder.url(task.url)
                val headers = task.headers
                if (headers != null) {
                    for ((k, v) in headers) {
                        builder.headers.appendAll(k, v)
                    }
                }
                builder.method = t_2.c
                val conn = HttpStatement(builder, client).execute()
                if (conn.status.isSuccess()) {
                    val len = conn.contentLength()

                    // A missing Content-Length gives -1, which DownloadCollector also reads as
                    // unknown size.
                    task.totalSize = len ?: -1L
                    task.contentType = conn.contentType()?.toString() ?: ""

                    // True only when Accept-Ranges contains "bytes", ignoring case.
                    task.supportRange = conn.headers["Accept-Ranges"]?.contains("bytes", true) == true
                } else {
                    // Sets state -1 and a message, then throws; start catches the exception and
                    // overwrites msg.
                    task.state = -1
                    task.msg = "链接服务器失败"
                    throw GetFileInfoFailed("加载信息失败")
                }
            }
        }
    }
}
