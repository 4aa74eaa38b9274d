/*
 * Keeps the browser-engine choice and the Firefox runtime's download URL, checksum, install path,
 * install flag and version in a private SharedPreferences file, which can only be read or written
 * once an application context is bound. Binding stores that context and resets stored remote
 * settings whose major version differs from the built-in one. In the main process it then passes
 * the context to 火狐内核加载器. It then looks for a compatible installed runtime directory and may call
 * 火狐类注入器.注入 and warm the runtime. Changes to the engine, the install flag or the version, and that
 * reset, bump a shared counter that the UI observes. Here "compatible" always means the same text
 * before the first dot of the version.
 */
package cn.obsavan.gecko

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import cn.obsavan.apps.App
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.io.File

/**
 * 内核配置单例：当前浏览内核及火狐内核的下载、安装信息
 */
object 内核配置 {
    /**
     * This is null until 绑定浏览内核上下文 has run, so before binding the getters return their defaults
     * and the setters write nothing.
     */
    private val storage get() = if (浏览内核已绑定()) getBrowserPrefs(浏览内核上下文()) else null

    private const val DEFAULT_VERSION = 编译期内核版本

    private const val DEFAULT_DOWNLOAD_URL =
        "https://cdn.example/file/gecko-runtime-155.0.20260903215306.tar.gz"

    private fun storedVersion(): String = storage?.getString(KEY_VERSION, DEFAULT_VERSION) ?: DEFAULT_VERSION

    /** 内核、安装状态或版本变化时递增，供界面刷新 */
    val 安装状态变更: StateFlow<Int> = _installChanges.asStateFlow()

    /** 当前使用的浏览内核；读取失败时为系统 WebView */
    var 当前内核: 浏览内核
        get() = runCatching {
            // valueOf throws on a stored name that no longer matches an enum entry, and
            // runCatching turns that into the system WebView.
            浏览内核.valueOf(storage?.getString(KEY_ENGINE_TYPE, 浏览内核.系统WebView.name) ?: 浏览内核.系统WebView.name)
        }.getOrDefault(浏览内核.系统WebView)
        set(value) {
            storage?.edit()?.putString(KEY_ENGINE_TYPE, value.name)?.apply()
            // The counter goes up even when nothing was stored because the context is unbound.
            _installChanges.value += 1
        }

    /** 当前内核是否为火狐 */
    val 使用火狐: Boolean
        get() = 当前内核 == 浏览内核.火狐

    /** 火狐下载地址；存储版本不兼容时返回默认地址 */
    var 火狐下载地址: String
        get() {
            // A stored URL that belongs to another major version is ignored, so a download never
            // pairs it with the built-in version.
            if (!与本包兼容(storedVersion())) return DEFAULT_DOWNLOAD_URL
            return storage?.getString(KEY_DOWNLOAD_URL, DEFAULT_DOWNLOAD_URL) ?: DEFAULT_DOWNLOAD_URL
        }
        set(value) {
            storage?.edit()?.putString(KEY_DOWNLOAD_URL, value)?.apply()
        }

    /** 已安装运行目录 */
    var 火狐安装路径: String
        get() = storage?.getString(KEY_INSTALL_PATH, "") ?: ""
        set(value) {
            // commit writes synchronously, unlike the apply calls used for the URL, checksum and
            // version.
            storage?.edit()?.putString(KEY_INSTALL_PATH, value)?.commit()
        }

    /** 是否已完成下载安装 */
    var 火狐已安装: Boolean
        get() = storage?.getBoolean(KEY_INSTALLED, false) ?: false
        set(value) {
            storage?.edit()?.putBoolean(KEY_INSTALLED, value)?.commit()
            _installChanges.value += 1
        }

    /** 下载包期望的 SHA-256；存储版本不兼容时为空 */
    var 火狐校验值: String
        get() {
            if (!与本包兼容(storedVersion())) return ""
            return storage?.getString(KEY_SHA256, "") ?: ""
        }
        set(value) {
            storage?.edit()?.putString(KEY_SHA256, value)?.apply()
        }

    /** 已安装运行库版本；存储版本不兼容时为内置版本 */
    var 火狐版本: String
        get() {
            val v = storedVersion()
            return if (与本包兼容(v)) v else DEFAULT_VERSION
        }
        set(value) {
            // The old value is read before the write so the counter only moves on a real change;
            // for example, setting the same version twice bumps it once.
            val old = storedVersion()
            storage?.edit()?.putString(KEY_VERSION, value)?.apply()
            if (old != value) _installChanges.value += 1
        }

    /** 存储版本与本包不兼容时，重置为内置的默认配置 */
    internal fun 丢弃不兼容的远程配置() {
        val p = storage ?: return
        // This reads the raw stored value, because the 火狐版本 getter would already mask an
        // incompatible version as the default.
        if (!与本包兼容(p.getString(KEY_VERSION, DEFAULT_VERSION) ?: DEFAULT_VERSION)) {
            p.edit()
                .putString(KEY_VERSION, DEFAULT_VERSION)
                .putString(KEY_DOWNLOAD_URL, DEFAULT_DOWNLOAD_URL)
                .putString(KEY_SHA256, "")
                .apply()
            _installChanges.value += 1
        }
    }
}

/**
 * DEFAULT_VERSION and every major-version check in this file compare against this value.
 */
const val 编译期内核版本 = "155.0.20260903215306"

private const val PREFS_NAME = "xin_liu_engine"

private const val KEY_ENGINE_TYPE = "engine_type"

private const val KEY_DOWNLOAD_URL = "gecko_download_url"

private const val KEY_INSTALL_PATH = "gecko_install_path"

private const val KEY_INSTALLED = "gecko_installed"

private const val KEY_SHA256 = "gecko_sha256"

private const val KEY_VERSION = "gecko_version"

/**
 * This is the only binding state, and whether it is null decides whether storage, warm-up and
 * install can run.
 */
private var appContext: Context? = null

private val _installChanges = MutableStateFlow(0)

/**
 * 火狐内核安装进度
 */
val 火狐安装进度流: StateFlow<火狐安装状态> get() = 火狐内核加载器.进度

/**
 * 下载并安装火狐内核；未传入上下文时使用已绑定的应用上下文
 */
fun 下载并安装火狐内核(context: Context? = null) {
    // Order: passed context, then the bound context, then App.instance via reflection. If none
    // works, it throws IllegalStateException.
    val ctx = context?.let { 确保浏览内核上下文(it) } ?: appContext ?: runCatching {
        // invoke(null) only works if instance is a static method, and any reflection or cast
        // failure yields null, which leads to the exception below.
        App::class.java.getMethod("instance").invoke(null) as Context
    }.getOrNull()?.let { 确保浏览内核上下文(it) } ?: run {
        throw IllegalStateException("请先在 Application 调用 绑定浏览内核上下文")
    }
    火狐内核加载器.开始安装(ctx)
}

/**
 * 存储的版本是否与本包内置版同一主版本
 */
fun 与本包兼容(磁盘版本: String): Boolean =
    磁盘版本.isNotBlank() &&
        内核主版本(磁盘版本) == 内核主版本(编译期内核版本)

/**
 * 主界面就绪后调用：主进程且使用火狐时预热运行时
 */
fun 主界面就绪后预热火狐() {
    // Each guard returns silently, so calling this before binding, outside the main process, or
    // with WebView selected does nothing.
    if (!浏览内核已绑定()) return
    val app = appContext ?: return
    if (!是主进程(app)) return
    if (!内核配置.使用火狐) return
    runCatching {
        火狐运行时.界面就绪后预热(app)
    }
}

/** 取版本号第一个点之前的部分作为主版本；为空时返回原版本号 */
fun 内核主版本(ver: String): String {
    // For example, "3.1.7" gives "3", and a version with no dot is its own major; ".5" has a blank
    // major and is returned whole.
    val major = ver.substringBefore('.')
    return if (major.isBlank()) ver else major
}

/**
 * 卸载火狐内核
 */
fun 卸载火狐内核(context: Context? = null) {
    // With no context passed, this throws IllegalStateException if nothing is bound.
    火狐内核加载器.卸载(context?.let { 确保浏览内核上下文(it) } ?: 浏览内核上下文())
}

private fun getCurrentProcessName(context: Context): String? {
    val pid = android.os.Process.myPid()
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
    // If the current pid is not in the list, or the list is null, the result is null, and 是主进程
    // then treats the process as the main one.
    return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
}

/**
 * 比对当前进程名与包名，判断是否主进程
 */
fun 是主进程(context: Context): Boolean {
    val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Application.getProcessName()
    } else {
        getCurrentProcessName(context) ?: return true // 无法获取进程名时视为主进程
    }
    return processName == context.packageName
}

internal fun 浏览内核上下文(): Context =
    appContext ?: run {
        throw IllegalStateException("请先在 Application 调用 绑定浏览内核上下文")
    }

internal fun 浏览内核已绑定(): Boolean = appContext != null

private fun getBrowserPrefs(context: Context): SharedPreferences =
    解析应用上下文(context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

/**
 * 尚未绑定时先绑定，再返回已绑定的应用上下文
 */
internal fun 确保浏览内核上下文(context: Context): Context {
    // Only the first binding wins, so later calls with another context return the context that was
    // already bound.
    if (appContext == null) {
        绑定浏览内核上下文(解析应用上下文(context))
    }
    return appContext!!
}

/**
 * 绑定应用上下文；主进程绑定火狐内核加载器，找到兼容的已安装目录时注入火狐类
 */
fun 绑定浏览内核上下文(context: Context) {
    appContext = 解析应用上下文(context)
    // This must follow the assignment above, because storage reads null until appContext is set.
    内核配置.丢弃不兼容的远程配置()
    val app = appContext ?: return
    val mainProcess = 是主进程(app)
    if (mainProcess) {
        runCatching {
            火狐内核加载器.绑定(appContext ?: return)
        }
        火狐扩展安装.后台预修补()
    }
    runCatching {
        val diskDir = resolveFirefoxInstallDir(appContext ?: return)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android.app.Application.getProcessName()
        }
        val ready = diskDir?.absolutePath
        // The marker file, not the folder name, decides compatibility, and the saved path is only
        // rewritten when it differs.
        if (ready != null && 与本包兼容(读内核标记(diskDir))) {
            if (内核配置.火狐安装路径 != ready) {
                内核配置.火狐安装路径 = ready
            }
            // Other processes inject whenever a compatible directory exists; the main process
            // injects only when Firefox is the selected engine.
            if (!mainProcess || 内核配置.使用火狐) {
                val ok = 火狐类注入器.注入(appContext ?: return, true)
                // Warm-up runs only after injection reports success.
                if (ok && mainProcess && 内核配置.使用火狐) {
                    火狐运行时.预热(appContext ?: return)
                }
            }
        }
    }
}

fun 解析应用上下文(context: Context): Context {
    if (context is Application) return context
    return context.applicationContext ?: context
}

/** 选择可用的火狐安装目录：优先匹配配置版本，其次名称最大的兼容目录，最后为已保存的安装路径 */
private fun resolveFirefoxInstallDir(context: Context): File? {
    // The expected layout is filesDir/gecko-runtime/<version dir>/gecko.marker, and folders
    // without a marker are skipped.
    val root = File(context.filesDir, "gecko-runtime")
    val candidates = if (root.isDirectory) {
        root.listFiles()
            ?.filter { it.isDirectory && File(it, "gecko.marker").exists() }
            .orEmpty()
    } else {
        emptyList()
    }
    val configured = 内核配置.火狐版本
    // An exact match with the configured version wins, even if a newer compatible folder exists.
    candidates.firstOrNull { 读内核标记(it) == configured && 与本包兼容(configured) }
        ?.let { return it }
    val compatible = candidates.filter { 与本包兼容(读内核标记(it)) }
    // Names compare numerically by dot-separated parts, so "155.0.10" ranks above "155.0.9".
    compatible.maxWithOrNull(Comparator { a, b -> compareVersionNames(a.name, b.name) })?.let { return it }
    val installPath = 内核配置.火狐安装路径
    if (installPath.isNotBlank()) {
        val dir = File(installPath)
        if (dir.isDirectory && 与本包兼容(读内核标记(dir))) {
            return dir
        }
    }
    return null
}

private fun compareVersionNames(a: String, b: String): Int {
    val pa = a.split('.')
    val pb = b.split('.')
    for (i in 0 until maxOf(pa.size, pb.size)) {
        // Missing or non-numeric parts count as 0, so "1.2" and "1.2.0" are numerically equal.
        val x = pa.getOrNull(i)?.toLongOrNull() ?: 0L
        val y = pb.getOrNull(i)?.toLongOrNull() ?: 0L
        if (x != y) return x.compareTo(y)
    }
    // A numeric tie falls back to plain string order, so "1.2" ranks below "1.2.0" and the result
    // stays deterministic.
    return a.compareTo(b)
}

/** 读取目录下的内核标记文件；读取失败时返回空串 */
fun 读内核标记(dir: File): String =
    runCatching { File(dir, "gecko.marker").readText().trim() }.getOrDefault("")
