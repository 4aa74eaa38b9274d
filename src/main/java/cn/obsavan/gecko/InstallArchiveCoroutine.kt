/*
 * Installs the Gecko runtime from a local archive and reports each stage through _进度. It first
 * checks the archive: a size floor when skipVerify is set, otherwise an unzip test plus an
 * optional SHA-256 match. It then wipes and re-creates the version directory, extracts the
 * archive, writes a marker, and checks for the native library and version compatibility. Only then
 * does it record the install in 内核配置 and inject classes. Checks that fail set a failure state and
 * return false, while thrown errors go to 处理安装失败.
 */
package cn.obsavan.gecko

import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * 从本地内核包安装：校验后解压到 gecko-runtime/<版本> 目录，并注入内核类。
 * 失败时交由 处理安装失败 处理并返回 false。
 */
private suspend fun 火狐内核加载器.installArchive(
    context: Context,
    archivePath: String,
    skipVerify: Boolean,
    redownloadOnCorrupt: Boolean
): Boolean {
    // The directory is keyed by version, for example gecko-runtime/<火狐版本> under filesDir, so each
    // configured version extracts to its own folder.
    val runtimeDir = File(context.filesDir, "gecko-runtime/${内核配置.火狐版本}")
    val archive = File(archivePath)
    return try {
        if (!archive.exists()) {
            _进度.value = 火狐安装状态.失败(App.getString(R.string.内核_下载文件不存在))
            return false
        }
        _进度.value = 火狐安装状态.校验中()
        if (skipVerify) {
            // 跳过完整校验时至少要求 10 MB
            if (!archive.isFile || archive.length() < 10485760L) {
                // Thrown as IOException so it reaches the general catch, and 处理安装失败 receives the
                // redownloadOnCorrupt flag.
                throw IOException("内核包不完整或已损坏")
            }
        } else if (!归档可解压(archive)) {
            throw IOException("内核包不完整或已损坏")
        }

        val expectedSha256 = 内核配置.火狐校验值
        // A blank configured checksum skips the hash comparison even under full verification; the
        // comparison ignores case, so upper- and lower-case hex both match.
        if (!skipVerify && expectedSha256.isNotBlank()) {
            val actualSha256 = 计算SHA256(archive)
            if (!actualSha256.equals(expectedSha256, ignoreCase = true)) {
                _进度.value = 火狐安装状态.失败(App.getString(R.string.内核_文件校验失败))
                // The mismatching archive is deleted, and this path returns without calling
                // 处理安装失败.
                archive.delete()
                return false
            }
        }

        _进度.value = 火狐安装状态.解压中()
        // The previous extraction for this version is removed first so stale files never mix with
        // the new contents.
        if (runtimeDir.exists()) {
            runtimeDir.deleteRecursively()
        }
        runtimeDir.mkdirs()

        解压(archive, runtimeDir)
        // The marker is written before the native-library and compatibility checks, so it remains
        // even when those checks fail.
        File(runtimeDir, "gecko.marker").writeText(内核配置.火狐版本)

        val nativeLib = File(runtimeDir, "native/libmozglue.so")
        if (!nativeLib.exists()) {
            _进度.value = 火狐安装状态.失败(App.getString(R.string.内核_缺少原生库))
            return false
        }

        if (!与本包兼容(内核配置.火狐版本)) {
            _进度.value = 火狐安装状态.失败(
                App.getFormattedString(
                    R.string.内核_与App不兼容,
                    内核配置.火狐版本,
                    "${内核主版本("155.0.20260903215306")}.x"
                )
            )
            return false
        }

        // The install is recorded only after every check passes, and other runtime directories are
        // cleaned only after the new path is saved.
        内核配置.火狐已安装 = true
        内核配置.火狐安装路径 = runtimeDir.absolutePath
        清理其它内核目录(context, runtimeDir)
        火狐类注入器.注入(context)

        _进度.value = 火狐安装状态.成功(runtimeDir.absolutePath)
        return true
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        处理安装失败(context, archive, runtimeDir, e, redownloadOnCorrupt)
        false
    } catch (e: LinkageError) {
        处理安装失败(context, archive, runtimeDir, e, redownloadOnCorrupt)
        false
    }
}
