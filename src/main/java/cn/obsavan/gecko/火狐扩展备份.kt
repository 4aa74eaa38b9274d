package cn.obsavan.gecko

import app.text.MiscUtils
import cn.obsavan.apps.App
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

object 火狐扩展备份 {
    private val 正在恢复 = AtomicBoolean(false)
    private val 恢复锁 = ReentrantLock()

    fun 安排恢复待装() {
        // Runs off the caller's thread because each item can block for up to 90 seconds.
        Thread({ runCatching { 尝试安装待恢复() } }, "gecko-ext-restore").start()
    }

    private fun 等待静默安装(文件: File, 启用: Boolean): Boolean {
        val latch = CountDownLatch(1)
        val ok = AtomicBoolean(false)
        runCatching {
            火狐扩展入口.静默从文件安装(文件, 启用) { success, _ ->
                ok.set(success)
                latch.countDown()
            }
        }.onFailure { latch.countDown() }
        // On timeout `ok` stays false, so the item is kept and retried on a later run.
        latch.await(90, TimeUnit.SECONDS)
        return ok.get()
    }

    fun 尝试安装待恢复() {
        val dir = File(App.instance.filesDir, "gecko-ext-restore")
        val manifest = File(dir, "items.json")
        if (!manifest.isFile) return
        if (!火狐扩展入口.可用()) return
        // Only one restore runs at a time. A concurrent call returns at once.
        if (!正在恢复.compareAndSet(false, true)) return
        恢复锁.lock()
        // Batch silent mode stays on for the whole run. The finally block resets it even if
        // something throws.
        火狐扩展入口.设批量静默(true)
        try {
            val arr = runCatching {
                val root = MiscUtils.dispatchJson(manifest.readText())
                // If the manifest is unreadable or not an array, nothing is installed and the
                // manifest is left as is.
                if (root is JsonArray) root.asJsonArray else null
            }.getOrNull()
            if (arr != null) {
                val 剩余 = JsonArray()
                arr.forEach { el ->
                    if (el == null || el !is JsonObject) return@forEach
                    val o = el.asJsonObject
                    val fileEl = o.get("file")
                    val f = if (fileEl != null && fileEl is JsonPrimitive) fileEl.asString else ""
                    val enabledEl = o.get("enabled")
                    val enabled = if (enabledEl != null && enabledEl is JsonPrimitive) enabledEl.asBoolean else true
                    val file = File(dir, f)
                    // Entries with a blank or missing file are dropped rather than kept for retry.
                    if (f.isBlank() || !file.isFile) return@forEach
                    if (等待静默安装(file, enabled)) {
                        runCatching { file.delete() }
                    } else {
                        剩余.add(o)
                    }
                }
                // If every install succeeded, the whole directory goes, manifest included.
                // Otherwise only the failures are written back.
                if (剩余.size() == 0) {
                    runCatching { dir.deleteRecursively() }
                } else {
                    manifest.writeText(剩余.toString())
                }
            }
        } finally {
            火狐扩展入口.设批量静默(false)
            正在恢复.set(false)
            恢复锁.unlock()
        }
    }

    fun 打包到(目标目录: File): Int = 打包火狐扩展(File(App.instance.filesDir, "mozilla"), 目标目录)

    fun 从备份恢复(备份目录: File) {
        if (!备份目录.isDirectory) return
        val dir = File(App.instance.filesDir, "gecko-ext-restore")
        // Clears any earlier pending restore so stale files are not mixed in.
        恢复锁.lock()
        try {
            runCatching { dir.deleteRecursively() }
            dir.mkdirs()
            备份目录.listFiles()?.forEach { src ->
                if (src.isFile) src.copyTo(File(dir, src.name))
            }
        } finally {
            恢复锁.unlock()
        }
        尝试安装待恢复()
    }

    fun 因未装内核而暂缓(): Boolean {
        // Restore is deferred only while the Gecko engine is absent and the backup holds user
        // extensions.
        if (内核配置.火狐已安装) return false
        val dir = File(App.instance.filesDir, "gecko-ext-restore")
        return 备份含用户火狐扩展(dir)
    }
}
