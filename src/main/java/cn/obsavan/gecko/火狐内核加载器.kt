/*
 * Installs the Gecko runtime package, either downloaded from 内核配置.火狐下载地址 or copied out of the
 * bundled asset, and reports each stage through the 进度 state flow. Both install paths run on a new
 * thread and meet in 安装内核包. That method checks an optional SHA-256, unpacks the tar.gz into
 * filesDir/gecko-runtime/<version> and writes gecko.marker. It then requires native/libmozglue.so,
 * records the path in 内核配置, deletes other version folders and injects the classes. 已就绪 and 需更新
 * both read the marker version through 磁盘标记 and judge it with 与本包兼容.
 */
package cn.obsavan.gecko

import android.app.Activity
import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * 火狐内核加载器：下载（或从资源包取出）火狐内核包，校验、解压到 filesDir/gecko-runtime/<版本>，
 * 注入内核类，并经 [进度] 报告安装状态。
 */
object 火狐内核加载器 {

    /**
     * Worker threads write this. Each state change replaces the whole value, and its 正在执行 flag is
     * what the install entry points check before starting.
     */
    internal val _进度 = MutableStateFlow<火狐安装状态>(火狐安装状态.空闲)

    /** 安装状态 */
    val 进度: StateFlow<火狐安装状态> = _进度.asStateFlow()

    /** 随包附带的内核包（assets 内） */
    private val 资源内核包 = "gecko/gecko-runtime-$编译期内核版本.tar.gz"

    private var appContext: Context? = null

    fun 绑定(context: Context) {
        appContext = context.applicationContext ?: context
    }

    private fun 内核根目录(context: Context) = File(context.filesDir, "gecko-runtime")

    /** 磁盘上已装内核的版本标记；未安装时为空 */
    fun 磁盘标记(context: Context): String {
        val path = 内核配置.火狐安装路径
        // The recorded install path wins. Otherwise the first folder under gecko-runtime that
        // holds a marker is used, and a missing root folder (listFiles gives null) yields an empty
        // string.
        if (path.isNotBlank() && File(path, "gecko.marker").exists()) return 读内核标记(File(path))
        val dir = 内核根目录(context).listFiles()?.firstOrNull { File(it, "gecko.marker").exists() } ?: return ""
        return 读内核标记(dir)
    }

    /** 已装内核且与本包兼容 */
    fun 已就绪(context: Context): Boolean {
        val marker = 磁盘标记(context)
        // This needs the config flag as well as a compatible marker, so a folder left with a
        // marker by a failed install never counts as ready.
        return 内核配置.火狐已安装 && marker.isNotEmpty() && 与本包兼容(marker)
    }

    /** 磁盘上有内核，但与本包不兼容（旧版） */
    fun 需更新(context: Context): Boolean {
        val marker = 磁盘标记(context)
        return marker.isNotEmpty() && !与本包兼容(marker)
    }

    /** 使用火狐内核且磁盘上是旧版内核时提示升级 */
    fun 应提示旧火狐升级(activity: Activity): Boolean = 内核配置.使用火狐 && 需更新(activity)

    fun 有资源内核包(context: Context): Boolean =
        runCatching { context.assets.open(资源内核包).use { true } }.getOrDefault(false)

    /** 下载并安装；正在安装时不重复开始 */
    fun 开始安装(context: Context) {
        // If the current state reports 正在执行, the call returns without starting another thread.
        if (_进度.value.正在执行) return
        val app = context.applicationContext ?: context
        _进度.value = 火狐安装状态.下载中(0, 0, true)
        Thread {
            val archive = File(app.cacheDir, "gecko-runtime-${内核配置.火狐版本}.tar.gz")
            try {
                下载(内核配置.火狐下载地址, archive)
                安装内核包(app, archive)
            } catch (e: Exception) {
                // Any failure, including the HTTP status error thrown by 下载, ends as a 失败 state
                // that carries the exception message.
                _进度.value = 火狐安装状态.失败(e.message ?: e.toString())
            }
        }.start()
    }

    /** 从随包资源安装 */
    fun 开始从资源包安装(activity: Activity) {
        if (_进度.value.正在执行) return
        val app = activity.applicationContext
        _进度.value = 火狐安装状态.校验中()
        Thread {
            val archive = File(app.cacheDir, "gecko-runtime-res.tar.gz")
            try {
                app.assets.open(资源内核包).use { input -> archive.outputStream().use { input.copyTo(it) } }
                安装内核包(app, archive)
            } catch (e: Exception) {
                _进度.value = 火狐安装状态.失败(e.message ?: e.toString())
            } finally {
                // The temporary copy in cacheDir is removed whether the install succeeded or
                // failed.
                archive.delete()
            }
        }.start()
    }

    fun 卸载(context: Context) {
        内核根目录(context).deleteRecursively()
        内核配置.火狐已安装 = false
        内核配置.火狐安装路径 = ""
        _进度.value = 火狐安装状态.空闲
    }

    private fun 下载(url: String, to: File) {
        val response = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
        response.use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
            val body = it.body
            // OkHttp reports -1 here when the server sends no length, and it is passed on
            // unchanged as the total.
            val total = body.contentLength()
            body.byteStream().use { input ->
                to.outputStream().use { out ->
                    val buf = ByteArray(64 * 1024)
                    var done = 0L
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        out.write(buf, 0, n)
                        done += n
                        // There is one state per read of up to 64 KiB, so a 10 MiB package emits
                        // at least 160 updates.
                        _进度.value = 火狐安装状态.下载中(done, total, true)
                    }
                }
            }
        }
    }

    // 校验、解压、写标记并注入
    private fun 安装内核包(context: Context, archive: File) {
        _进度.value = 火狐安装状态.校验中()
        val expected = 内核配置.火狐校验值
        // A blank expected value skips the check. The digest is lowercase hex, so the comparison
        // ignores case.
        if (expected.isNotBlank() && !计算SHA256(archive).equals(expected, ignoreCase = true)) {
            archive.delete()
            _进度.value = 火狐安装状态.失败(App.getString(R.string.内核_文件校验失败))
            return
        }
        _进度.value = 火狐安装状态.解压中()
        val runtimeDir = File(内核根目录(context), 内核配置.火狐版本)
        // Clears an earlier unpack of the same version so that no stale files survive.
        if (runtimeDir.exists()) runtimeDir.deleteRecursively()
        runtimeDir.mkdirs()
        解压(archive, runtimeDir)
        // The marker is written before the native library check, so a failed check leaves a marker
        // but not the installed flag.
        File(runtimeDir, "gecko.marker").writeText(内核配置.火狐版本)
        if (!File(runtimeDir, "native/libmozglue.so").exists()) {
            _进度.value = 火狐安装状态.失败(App.getString(R.string.内核_缺少原生库))
            return
        }
        内核配置.火狐已安装 = true
        内核配置.火狐安装路径 = runtimeDir.absolutePath
        // Only the folder just installed is kept under gecko-runtime.
        内核根目录(context).listFiles()?.filter { it != runtimeDir }?.forEach { it.deleteRecursively() }
        火狐类注入器.注入(context)
        _进度.value = 火狐安装状态.成功(runtimeDir.absolutePath)
    }

    internal fun 计算SHA256(file: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buf = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        // Each byte becomes two lowercase hex digits, so the 32 digest bytes give 64 characters.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    // tar.gz 解压到目录
    internal fun 解压(archive: File, dir: File) {
        TarArchiveInputStream(GzipCompressorInputStream(archive.inputStream().buffered())).use { tar ->
            while (true) {
                val entry = tar.nextEntry ?: break
                val out = File(dir, entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    // Parent folders are made for each file because its directory entry may be
                    // absent or may come later in the archive.
                    out.parentFile?.mkdirs()
                    out.outputStream().use { tar.copyTo(it) }
                }
            }
        }
    }
}
