/*
 * Guards start-up of the Gecko engine in the main process with two files in filesDir: a lock that
 * is rewritten before each init phase, and a failure marker written when Java init throws. 消化 runs
 * once per process and reads both files plus the last exit reason of the main process. Through
 * 火狐应跳过本次创建 it decides whether this session skips engine creation and enters safe mode. Each phase
 * should start with 标记开始 and end with 标记成功 or 标记失败, so a lock still present at the next start
 * means the process died mid-phase.
 */
package cn.obsavan.gecko

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import cn.obsavan.apps.Breadcrumbs
import cn.obsavan.apps.CrashHandler
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Gecko 启动哨兵与安全模式。
 *
 * - **锁**：[锁文件名]，含阶段时间戳，进入 Java 初始化各阶段时写入；[消化] 发现残留时结合上次退出情况决定是否禁引擎。
 * - **失败标记**：[失败文件名]，Gecko 初始化 Java 阶段抛错时写入。
 * - 判定见 [火狐应跳过本次创建]。
 */
object 火狐启动哨兵 {
    private const val 标签 = "GeckoBootGuard"
    private const val 锁文件名 = "gecko-init.lock"
    private const val 失败文件名 = "gecko-boot-fail"

    /**
     * Makes 消化 run at most once per process; compareAndSet lets only the first caller through,
     * even under concurrent calls.
     */
    private val 已消化 = AtomicBoolean(false)

    /** 本会话禁止创建 Gecko（不清安全模式）。 */
    private val 本会话跳过创建 = AtomicBoolean(false)

    /** 安全模式已判定（本会话失败或历史崩退残留）。 */
    private val 本会话安全模式 = AtomicBoolean(false)

    /** 本会话是否已跳过 Gecko 创建。 */
    fun 本会话跳过创建(): Boolean = 本会话跳过创建.get()

    /** 本会话是否已进入安全模式。 */
    fun 本会话安全模式(): Boolean = 本会话安全模式.get()

    /**
     * 允许本会话重试 Gecko 创建；传入 context 时同时删除失败标记。
     * 不清除本会话安全模式。
     */
    fun 允许本会话重试(context: Context? = null) {
        // Only the skip flag is cleared, so 本会话安全模式 keeps reporting that safe mode was entered.
        本会话跳过创建.set(false)
        if (context != null) {
            runCatching {
                val app = 解析应用上下文(context)
                // Without the marker, the next process start no longer rejects the engine because
                // of it; any IO failure is swallowed.
                File(app.filesDir, 失败文件名).delete()
            }
        }
        Breadcrumbs.addBreadcrumb("gecko.guard", "retry")
    }

    /** 记录 Java 初始化失败：删锁、写失败标记并进入本会话安全模式。 */
    fun 标记失败(context: Context) {
        // Non-main processes return before touching the shared files or the session flags.
        if (!是主进程(context)) return
        val app = 解析应用上下文(context)
        val filesDir = app.filesDir
        // The lock goes so the next 消化 does not see a leftover; the from=java marker is not
        // lock-sourced, so it rejects the engine next start whatever the exit reason.
        runCatching { File(filesDir, 锁文件名).delete() }
        runCatching {
            File(filesDir, 失败文件名).writeText(
                buildString {
                    appendLine("at=${System.currentTimeMillis()}")
                    appendLine("from=java")
                }
            )
        }
        本会话安全模式.set(true)
        Breadcrumbs.addBreadcrumb("gecko.init", "java-fail")
    }

    /** 每进入一阶段前覆写锁（进程被杀时留下最后阶段）。 */
    fun 标记开始(context: Context, 阶段: String) {
        if (!是主进程(context)) return
        val app = 解析应用上下文(context)
        runCatching {
            // Overwriting instead of appending keeps only the latest phase, so a lock left after a
            // kill names the phase that was running.
            File(app.filesDir, 锁文件名).writeText(
                buildString {
                    appendLine("at=${System.currentTimeMillis()}")
                    appendLine("phase=$阶段")
                }
            )
        }
        Breadcrumbs.addBreadcrumb("gecko.init", 阶段)
    }

    /** 初始化成功：清锁与失败标记。 */
    fun 标记成功(context: Context) {
        if (!是主进程(context)) return
        val app = 解析应用上下文(context)
        val filesDir = app.filesDir
        runCatching { File(filesDir, 锁文件名).delete() }
        runCatching { File(filesDir, 失败文件名).delete() }
        Breadcrumbs.addBreadcrumb("gecko.init", "ok")
    }

    /**
     * 识别上一次 Java 失败 / 残留锁，决定本会话是否禁 Gecko（每进程只执行一次）。
     * 仅 a) 残留锁或锁来源失败标记 + 上次崩退 b) 非锁来源失败标记 触发禁创建。
     */
    fun 消化(context: Context) {
        // The main-process check comes first, so a non-main call returns without using up the
        // once-only flag.
        if (!是主进程(context) || !已消化.compareAndSet(false, true)) return
        val app = 解析应用上下文(context)
        val filesDir = app.filesDir
        val lockFile = File(filesDir, 锁文件名)
        val failFile = File(filesDir, 失败文件名)
        val lockLeftover = lockFile.isFile
        val failExists = failFile.isFile
        // A read failure yields an empty string, which lacks from=lock, so an unreadable marker is
        // treated as non-lock and forces a skip.
        val failLock = failExists && 失败文本来自锁残留(
            runCatching { failFile.readText() }.getOrDefault("")
        )
        val unclean = 上次主进程退出像崩溃(context)
        val skip = 火狐应跳过本次创建(
            锁还在 = lockLeftover,
            失败标记还在 = failExists,
            本会话已允许重试 = false,
            上次退出像崩溃 = unclean,
            失败来自锁残留 = failLock,
        )
        if (skip) {
            val lockText = if (lockLeftover) {
                runCatching { lockFile.readText() }.getOrDefault("")
            } else {
                ""
            }
            // The lock's phase text moves into the marker tagged from=lock, so later starts keep
            // skipping only when the last exit also looks like a crash.
            if (lockLeftover) {
                runCatching { lockFile.delete() }
                runCatching {
                    failFile.writeText(
                        buildString {
                            appendLine("at=${System.currentTimeMillis()}")
                            appendLine("from=lock")
                            append(lockText)
                        }.trim() + "\n",
                    )
                }
                Breadcrumbs.addBreadcrumb("gecko.guard", "leftover-lock")
                runCatching {
                    val detail = lockText.ifBlank { "gecko-init.lock leftover" }
                    CrashHandler.reportPendingCrash(detail)
                }
            } else {
                Breadcrumbs.addBreadcrumb("gecko.guard", "fail-flag")
            }
            本会话跳过创建.set(true)
            本会话安全模式.set(true)
            return
        }
        // A lock left after an exit that does not look like a crash, such as a user stop, is
        // discarded and the engine is created.
        if (lockLeftover) {
            runCatching { lockFile.delete() }
            Breadcrumbs.addBreadcrumb("gecko.guard", "leftover-lock-ignored")
        }
        // A lock-sourced marker that did not cause a skip is removed so it does not linger into
        // later starts.
        if (failLock) {
            runCatching { failFile.delete() }
        }
    }
}

const val 退出_ANR = 6
const val 退出_CRASH = 4
const val 退出_CRASH_NATIVE = 5
const val 退出_LOW_MEMORY = 3
const val 退出_SIGNALED = 2
const val 退出_USER_REQUESTED = 10
const val 退出_USER_STOPPED = 11

/** 主进程上一实例是否像**非正常退出**（Android 11 以下恒为 false）。 */
private fun 上次主进程退出像崩溃(context: Context): Boolean = runCatching {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return@runCatching false
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        ?: return@runCatching false
    val pkg = context.packageName
    // Pid 0 and max 0 ask for all exit records of the package, newest first; the newest one from
    // the main process is used. If there is none, the result is false.
    val info = am.getHistoricalProcessExitReasons(pkg, 0, 0).firstOrNull {
        it.processName == pkg
    } ?: return@runCatching false
    火狐退出原因像崩溃(info.reason, info.status)
}.getOrDefault(false)

/** 失败标记正文是否为锁残留（[火狐启动哨兵.消化] 写入）。 */
fun 失败文本来自锁残留(文本: String): Boolean = 文本.contains("from=lock")

/**
 * 是否应跳过 Gecko Java 创建（本次进程）。
 *
 * 非锁来源的失败标记直接拒引擎；残留锁或锁来源失败标记仅在上次为崩退时拒引擎。
 *
 * @param 锁还在 残留 `gecko-init.lock`。
 * @param 失败标记还在 `gecko-boot-fail` 存在。
 * @param 本会话已允许重试 为 true 时一律不跳过。
 * @param 上次退出像崩溃 上次主进程是否像非正常退出。
 * @param 失败来自锁残留 失败标记是否为锁残留副本。
 */
fun 火狐应跳过本次创建(
    锁还在: Boolean,
    失败标记还在: Boolean,
    本会话已允许重试: Boolean,
    上次退出像崩溃: Boolean = true,
    失败来自锁残留: Boolean = false,
): Boolean {
    // Worked cases: marker from java gives true at once; lock left with a clean last exit gives
    // false; a lock-sourced marker plus a crash-like exit gives true. With the default 上次退出像崩溃 =
    // true, a caller that omits it treats any leftover as a crash.
    if (本会话已允许重试) return false
    if (失败标记还在 && !失败来自锁残留) return true
    return (锁还在 || (失败标记还在 && 失败来自锁残留)) && 上次退出像崩溃
}

/** 按 ApplicationExitInfo 的 reason / status 判断是否像崩溃。 */
fun 火狐退出原因像崩溃(reason: Int, status: Int): Boolean = when (reason) {
    // 用户主动停止
    退出_USER_REQUESTED,
    退出_USER_STOPPED -> false
    // 被信号杀死：仅 SIGILL、SIGSEGV、SIGABRT、SIGBUS、SIGFPE 算崩溃
    退出_SIGNALED -> {
        // For a signal exit, status holds the signal number; any signal not listed falls through
        // to false.
        when (status) {
            4, 11, 6, 7, 8 -> true
            else -> false
        }
    }
    // Java crashes, native crashes and ANRs count as unclean; low memory and every other reason
    // fall to false.
    退出_CRASH,
    退出_CRASH_NATIVE,
    退出_ANR -> true
    else -> false
}
