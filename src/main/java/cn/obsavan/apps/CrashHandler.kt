/*
 * Handles uncaught exceptions. DeadSystem errors and a fixed set of fatal error types end the
 * process at once. Otherwise a 20-second crash counter is bumped, a text report is written to
 * files/pending_crash.txt and optionally sent once per process, and a throttled toast is posted.
 * The report holds device, memory, page, list and breadcrumb data plus the cause chain and stack,
 * and it starts with a 12-hex-character fingerprint that reportSilently reads back. The first
 * main-thread crash becomes an endless Looper.loop() restart loop that routes later crashes back
 * through handleUncaught.
 */
package cn.obsavan.apps

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.StatFs
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import cn.obsavan.apps.utils.ResUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileIOUtils
import app.settings.AppSettings
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 全局未捕获异常处理：
 *  - 把崩溃现场（面包屑、env、异常链、stack）拼成一段结构化报告，
 *    写入 `files/pending_crash.txt`；
 *  - 开启 [AppSettings.crashAutoReport] 时把报告静默上报，每个进程只上报一次；
 *  - DeadSystem 与难以恢复的致命错误直接结束进程；20s 内崩溃超过 8 次同样结束进程；
 *  - 其余主线程异常重新进入 `Looper.loop()` 继续运行（只进入一次）。
 *
 * 指纹：根异常类型 + 归一化消息 + 定位信息，取 SHA-256 前 12 位。
 */
object CrashHandler {

    // App.onCreate 只安装一次未捕获异常处理
    var installed = false

    // 主线程只重新进入一次 Looper.loop()
    @JvmField
    val crashHandling = AtomicBoolean(false)

    // 本进程是否已静默上报过一次崩溃
    @JvmField
    var reported = false

    // 重复崩溃熔断：短窗口内连续 UncaughtException 达到阈值，强制退出进程。
    val LOCK = Any()
    /**
     * This is the start of the current counting window, not the time of the latest crash: it is
     * set only when a crash arrives more than 20,000 ms after it, which also resets the count to
     * 0.
     */
    var lastCrashTime = 0L
    var crashCountInWindow = 0

    // 上次提示的指纹与时间，同一指纹 8s 内只提示一次。
    var lastFingerprint: String = ""
    var lastReportTime: Long = 0

    // 指纹归一化用到的正则
    val idRegex by lazy { Regex("id/([A-Za-z0-9_]+)") }
    val adapterRegex by lazy { Regex("adapter:([\\w.$]+)") }
    val invalidPositionRegex by lazy { Regex("Invalid item position\\s*-?\\d+") }
    val hashRegex by lazy { Regex("@[0-9a-fA-F]+") }
    val recyclerViewRegex by lazy { Regex("RecyclerView\\{[^}]*\\}") }

    /** 同步写崩溃报告到 pending 文件，写入失败时忽略。 */
    fun writeCrashLog(t: Thread, e: Throwable) {
        // Each call overwrites the earlier pending report, so the file holds only the latest
        // crash; only Exception is caught, so an Error thrown while building the report still
        // propagates.
        try {
            FileIOUtils.writeFileFromString(pendingCrashFile(), buildReport(t, e))
        } catch (ignored: Exception) {
        }
    }

    /**
     * 启动哨兵未清除时调用：
     *   - 已有待上报的崩溃报告 → 直接返回；
     *   - 没有 → 补写一份疑似 native 崩溃的报告。
     */
    fun reportPendingCrash(nativeSnapshot: String) {
        val f = pendingCrashFile()
        // A missing or unreadable file reads as an empty string, so only an existing non-blank
        // report suppresses the synthetic one.
        val fromDisk = runCatching { FileIOUtils.readFile2String(f, null) }.getOrNull().orEmpty()
        if (fromDisk.isNotBlank()) return
        val e = RuntimeException("GeckoRuntime.create/warmUp 疑似 native 崩溃（启动哨兵未清除）")
        if (nativeSnapshot.isNotBlank()) {
            // The snapshot, capped at 800 characters, is attached as a suppressed exception and so
            // appears in the report's stack section.
            e.addSuppressed(RuntimeException(nativeSnapshot.take(800)))
        }
        writeCrashLog(Thread.currentThread(), e)
    }

    /** 处理未捕获异常，必要时交给原有 handler 并结束进程。 */
    @JvmStatic
    fun handleUncaught(prev: Thread.UncaughtExceptionHandler?, thread: Thread, ex: Throwable) {
        // 先识别难以恢复的致命错误：写报告后直接结束进程。
        var probe: Throwable? = ex
        // Matches by class name and walks at most 16 links of the cause chain, so a cyclic chain
        // cannot loop forever.
        var depth = 0
        while (probe != null && depth < 16) {
            val cls = probe.javaClass.name
            if (cls == "android.os.DeadSystemException" ||
                cls == "android.os.DeadSystemRuntimeException") {
                reportAndTerminate(prev, thread, ex)
                return
            }
            probe = probe.cause
            depth++
        }
        var probe2: Throwable? = ex
        var depth2 = 0
        while (probe2 != null && depth2 < 16) {
            // A match anywhere in those links, e.g. a RuntimeException caused by an
            // UnsatisfiedLinkError, terminates before the window counter or toast is touched.
            val instantFatal = probe2 is VirtualMachineError ||
                probe2 is ThreadDeath ||
                probe2 is ExceptionInInitializerError ||
                probe2 is NoClassDefFoundError ||
                probe2 is UnsatisfiedLinkError
            if (instantFatal) {
                reportAndTerminate(prev, thread, ex)
                return
            }
            probe2 = probe2.cause
            depth2++
        }

        // 进程级熔断：20s 窗口内崩溃超过 8 次，判定为反复重现的崩溃环，结束进程。
        val tooMany = synchronized(LOCK) {
            // Example: the first crash resets the count because lastCrashTime starts at 0; nine
            // crashes within 20 s of that one make the count 9, which exceeds 8; a crash 21 s
            // after the window start resets the count and raises it to 1.
            val now = System.currentTimeMillis()
            if (now - lastCrashTime > 20_000) {
                lastCrashTime = now
                crashCountInWindow = 0
            }
            crashCountInWindow++
            crashCountInWindow > 8
        }

        try {
            // 1) 同步写崩溃报告
            writeCrashLog(thread, ex)
            // 2) 记录面包屑，按设置静默上报
            val cls = ex::class.java.simpleName
            Breadcrumbs.addBreadcrumb("crash.caught", "$cls thread=${thread.name}")
            // Reads back the file just written rather than the built report, so nothing is sent if
            // the write failed.
            if (AppSettings.crashAutoReport) {
                val f = pendingCrashFile()
                val fromDisk = runCatching { FileIOUtils.readFile2String(f, null) }.getOrNull().orEmpty()
                if (fromDisk.isNotBlank()) reportSilently(f, fromDisk)
            }
            // 在主线程提示：同一指纹 8s 内只提示一次。
            val fp = ex.fingerprint()
            val now = System.currentTimeMillis()
            // A toast is skipped only for the same fingerprint within 8,000 ms; a new fingerprint
            // always shows one and restarts the period.
            if (fp != lastFingerprint || now - lastReportTime >= 8_000) {
                lastFingerprint = fp
                lastReportTime = now
                // The toast is posted because this may run off the main thread; after a
                // main-thread crash it shows only once the looper is pumped again below.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(App.instance, "应用出现异常，已记录崩溃报告", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (inner: Throwable) {
            // 处理过程中的异常一律忽略
        }

        if (tooMany) {
            terminateProcess(prev, thread, ex)
            return
        }

        // 3) 主线程异常：重新进入 Looper.loop() 继续运行，只进入一次。
        val mainThread = runCatching { Looper.getMainLooper().thread }.getOrNull() ?: return
        // The compare-and-set lets only the first main-thread crash in; a later one reaches
        // handleUncaught from the catch below, fails the check and returns, and the while loop
        // calls Looper.loop() again.
        if (thread === mainThread && crashHandling.compareAndSet(false, true)) {
            while (true) {
                try {
                    Looper.loop()
                } catch (inner: Throwable) {
                    handleUncaught(prev, Thread.currentThread(), inner)
                }
            }
        }
    }

    private fun reportAndTerminate(prev: Thread.UncaughtExceptionHandler?, thread: Thread, ex: Throwable) {
        // runCatching also catches Errors that writeCrashLog lets through, so termination is still
        // reached if building the report fails.
        runCatching { writeCrashLog(thread, ex) }
        terminateProcess(prev, thread, ex)
    }

    /** 交给原有 handler，然后杀进程并退出。 */
    fun terminateProcess(prev: Thread.UncaughtExceptionHandler?, thread: Thread, ex: Throwable) {
        // The previous handler runs first; if it returns or throws, killProcess and then
        // System.exit with status 10 follow, each guarded so one failing does not skip the next.
        if (prev != null) {
            try {
                prev.uncaughtException(thread, ex)
            } catch (ignored: Throwable) {
            }
        }
        runCatching { Process.killProcess(Process.myPid()) }
        runCatching { System.exit(10) }
    }

    @JvmStatic
    fun pendingCrashFile(): File = File(App.instance.filesDir, "pending_crash.txt")

    fun File.getStorageStats(): Pair<Long, Long> = runCatching {
        val s = StatFs(absolutePath)
        s.availableBytes to s.totalBytes
    }.getOrDefault(0L to 0L)

    /** 遍历 View 树，收集可见 RecyclerView 的 id、LayoutManager 类名与条目数，最多 8 条。 */
    fun collectViewInfo(root: View, out: ArrayList<String>) {
        // Depth-first walk that stops once out holds 8 entries, checked on entry and before each
        // child.
        if (out.size >= 8) return
        if (root is RecyclerView) {
            if (root.isShown) {
                // Entries look like list:LinearLayoutManager:n=42; a view without an id gives
                // noid, and n is -1 when there is no adapter or itemCount throws.
                val id = runCatching {
                    if (root.id != View.NO_ID) root.resources.getResourceEntryName(root.id) else "noid"
                }.getOrDefault(ResUtils.idName(root.id, "id"))
                val lmCls = root.layoutManager?.javaClass?.simpleName ?: "none"
                val n = runCatching { root.adapter?.itemCount ?: -1 }.getOrDefault(-1)
                out += "$id:$lmCls:n=$n"
            }
        }
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                if (out.size >= 8) return
                collectViewInfo(root.getChildAt(i), out)
            }
        }
    }

    /** 结构化崩溃报告；附带设备、存储、内存与当前页面信息。 */
    fun buildReport(thread: Thread, ex: Throwable): String {
        val now = System.currentTimeMillis()
        // 异常链（cause 链最多展开 8 层）
        val chainText = buildString {
            // The top exception is written plainly, and each of up to 7 following causes gets a
            // Caused by: prefix.
            var cur: Throwable? = ex; var d = 0
            while (cur != null && d < 8) {
                if (d > 0) append("Caused by: ")
                append(cur.javaClass.name); append(": "); append(cur.message.orEmpty()); append('\n')
                cur = cur.cause; d++
            }
        }.trim()
        val stackText = ex.stackTraceToString()
        val fp = ex.fingerprint()
        // Joined under the Breadcrumbs lock, the monitor that addBreadcrumb holds, so a concurrent
        // append cannot disturb the copy.
        val breadcrumbText = synchronized(Breadcrumbs) { Breadcrumbs.entries.joinToString("\n") }
        return buildString {
            append("fingerprint=").append(fp).append('\n')
            append("crashAt=").append(now).append('\n')
            append("thread=").append(thread.name).append("\n\n")
            append("--- env ---\n")
            val app = App.instance
            val am = app.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val memInfo = ActivityManager.MemoryInfo().also { am?.getMemoryInfo(it) }
            val internal = app.filesDir.getStorageStats()
            val external = runCatching {
                Environment.getExternalStorageDirectory()?.getStorageStats()
            }.getOrNull()
            val abi = Build.SUPPORTED_ABIS.joinToString(",")
            append("brand=").append(Build.BRAND).append('\n')
            append("manufacturer=").append(Build.MANUFACTURER).append('\n')
            append("model=").append(Build.MODEL).append('\n')
            append("device=").append(Build.DEVICE).append('\n')
            append("product=").append(Build.PRODUCT).append('\n')
            append("sdk=").append(Build.VERSION.SDK_INT).append('\n')
            append("release=").append(Build.VERSION.RELEASE).append('\n')
            append("abi=").append(abi).append('\n')
            append("versionName=").append(runCatching { AppUtils.getAppVersionName() }.getOrDefault("")).append('\n')
            append("versionCode=").append(runCatching { AppUtils.getAppVersionCode() }.getOrDefault(0)).append('\n')
            append("freeInternal=").append(internal.first).append('\n')
            append("totalInternal=").append(internal.second).append('\n')
            if (external != null) {
                append("freeExternal=").append(external.first).append('\n')
                append("totalExternal=").append(external.second).append('\n')
            }
            append("availMem=").append(memInfo.availMem).append('\n')
            append("totalMem=").append(memInfo.totalMem).append('\n')
            append("lowMemory=").append(memInfo.lowMemory).append('\n')
            val act = runCatching { App.instance.activity?.javaClass?.simpleName.orEmpty() }.getOrDefault("")
            val page = runCatching { App.instance.webPage?.currentPage }.getOrNull()
            val pgCls = page?.javaClass?.simpleName.orEmpty()
            // Only URLs longer than 160 characters change: the query is dropped and the rest cut
            // to 160, so a 300-character URL whose part before ? has 90 characters becomes those
            // 90.
            val pgUrl = (page?.PAGE_URL ?: "").let { if (it.length > 160) it.substringBefore('?').take(160) else it }
            val where = if (act.isBlank() || pgCls.isBlank()) act else "$act/$pgCls"
            append("page=").append(where).append('\n')
            if (pgCls.isNotBlank()) append("pageClass=").append(pgCls).append('\n')
            if (pgUrl.isNotBlank()) append("pageUrl=").append(pgUrl).append('\n')
            val lists = runCatching {
                val root = App.instance.activity?.window?.decorView
                if (root != null) ArrayList<String>(8).also { collectViewInfo(root, it) }
                    .joinToString("; ") else ""
            }.getOrDefault("")
            if (lists.isNotBlank()) append("lists=").append(lists).append('\n')
            append('\n')
            append("--- cause ---\n").append(chainText).append("\n\n")

            append("--- breadcrumbs ---\n")
                .append(breadcrumbText.ifBlank { "(empty)" })
                .append("\n\n")
            // The finished report is cut to its first 28,000 characters, so a long stack, appended
            // last, loses its tail.
            append("--- stack ---\n").append(stackText)
        }.let { if (it.length > 28000) it.take(28000) else it }
    }

    /** 崩溃指纹：根异常类型 + 归一化消息 + 定位信息的 SHA-256 前 12 位（十六进制）。 */
    fun Throwable.fingerprint(): String {
        // Stops at a self-referencing cause or after 16 steps, so in a deeper chain the 17th
        // exception counts as the root.
        var root: Throwable = this
        var depth = 0
        while (root.cause != null && root.cause !== root && depth < 16) {
            root = root.cause!!
            depth++
        }
        val message = root.message ?: this.message ?: ""
        // 去掉位置、数量、哈希等易变部分
        val step1 = recyclerViewRegex.replace(message, "RecyclerView")
        val step2 = invalidPositionRegex.replace(step1, "Invalid item position")
        val step3 = hashRegex.replace(step2, "")
        val step4 = Regex("\\b(offset|state|index|count|size|position|length)[:\\s=]+\\d+", RegexOption.IGNORE_CASE)
            .replace(step3, "\$1")
        val normalized = Regex("\\s+").replace(step4, " ").trim().take(160)

        // Taken from the raw message before RecyclerView{...} is stripped, so viewId in the
        // example above is list.
        val viewId = idRegex.find(message)?.groupValues?.getOrNull(1).orEmpty()
        val adapterName = adapterRegex.find(message)?.groupValues?.getOrNull(1)
            ?.substringAfterLast('.').orEmpty()

        // 第一个属于本应用（崩溃处理自身除外）的栈帧
        var site = sequenceOf(stackTrace.asSequence(), root.stackTrace.asSequence()).flatten()
            .map { "${it.className}.${it.methodName}" }
            .firstOrNull {
                it.startsWith("cn.obsavan") &&
                    !it.startsWith("cn.obsavan.apps.CrashHandler") &&
                    !it.startsWith("cn.obsavan.apps.Breadcrumbs")
            }.orEmpty()

        // With no view id or adapter, site falls back to the top frame as simple class and method,
        // keeping an androidx.recyclerview prefix for those frames, or to unknown for an empty
        // stack.
        if (viewId.isBlank() && adapterName.isBlank()) {
            if (site.isBlank()) {
                val top = stackTrace.firstOrNull()
                site = if (top != null) {
                    val className = top.className
                    if (className.startsWith("androidx.recyclerview")) {
                        "androidx.recyclerview." + className.substringAfterLast('.') + "." + top.methodName
                    } else if (!className.startsWith("androidx.") && !className.startsWith("android.")) {
                        className.substringAfterLast('.') + "." + top.methodName
                    } else {
                        className.substringAfterLast('.') + "." + top.methodName
                    }
                } else {
                    "unknown"
                }
            }
        } else {
            // Example: list|MyAdapter|cn.obsavan.apps.ListPage.bind; blank parts are skipped.
            site = listOf(viewId, adapterName, site).filter { it.isNotBlank() }.joinToString("|")
        }

        val key = root.javaClass.name + "|" + normalized + "|" + site
        val digest = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        // Twelve hex characters are the first 6 bytes of the digest of root class, normalized
        // message and site joined by |.
        return digest.joinToString("") { "%02x".format(it) }.take(12)
    }

    /** 从报告中取出 `key=` 行的值。 */
    fun extractField(report: String, key: String): String? {
        val prefix = "$key="
        val line = report.lineSequence().map { it.trim() }.firstOrNull { it.startsWith(prefix) } ?: return null
        return line.substring(prefix.length).trim()
    }

    /** 静默上报 pending 报告；每个进程只上报一次。 */
    @JvmStatic
    fun reportSilently(file: File, content: String) {
        // The flag is set before sending, so a send that fails is not retried in this process.
        if (reported) return
        reported = true
        val fingerprint = extractField(content, "fingerprint") ?: ""
        val crashAt = extractField(content, "crashAt")?.toLongOrNull() ?: 0L
        // The first callback deletes the file only if it still holds exactly this content, so a
        // newer report survives; a missing fingerprint or unparsable crashAt is sent as an empty
        // string or 0.
        ErrorReporter.reportCrash(
            "crash", "静默上报", content, fingerprint, crashAt,
            { runCatching { if (file.readText() == content) file.delete() } },
            { }
        )
    }
}
