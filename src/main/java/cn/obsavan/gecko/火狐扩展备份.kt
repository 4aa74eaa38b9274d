/*
 * Backs up user-installed .xpi packages from the mozilla profile directories into a folder with an
 * items.json manifest, and later reinstalls them silently. 打包火狐扩展 gathers deduplicated packages
 * through 收集用户火狐Xpi, copies each one under its encoded-ID name, and records its enabled state from
 * extensions.json. 从备份恢复 copies a backup into the gecko-ext-restore staging folder. 尝试安装待恢复 then
 * installs each listed package one at a time, deletes those that succeeded, and rewrites the
 * manifest with the rest so they can be retried later. The staging folder is guarded by 恢复锁 and
 * the 正在恢复 flag.
 */
package cn.obsavan.gecko

import app.text.MiscUtils
import cn.obsavan.apps.App
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

object 火狐扩展备份 {
    /**
     * This flag is set while a restore pass runs, so a concurrent call returns at once instead of
     * queueing.
     */
    private val 正在恢复 = AtomicBoolean(false)
    /**
     * Serializes copying into the staging folder and installing from it.
     */
    private val 恢复锁 = ReentrantLock()

    fun 安排恢复待装() {
        // Runs the pass off the calling thread because each install can block for up to 90
        // seconds. Any exception is swallowed.
        Thread({ runCatching { 尝试安装待恢复() } }, "gecko-ext-restore").start()
    }

    /**
     * Turns the callback-based install into a blocking call. It waits for the callback or 90
     * seconds, then returns the recorded success. A throw from the install call or a timeout
     * yields false.
     */
    private fun 等待静默安装(文件: File, 启用: Boolean): Boolean {
        val latch = CountDownLatch(1)
        val ok = AtomicBoolean(false)
        runCatching {
            火狐扩展入口.静默从文件安装(文件, 启用) { success, _ ->
                ok.set(success)
                latch.countDown()
            }
        }.onFailure { latch.countDown() }
        latch.await(90, TimeUnit.SECONDS)
        return ok.get()
    }

    fun 尝试安装待恢复() {
        val dir = File(App.instance.filesDir, "gecko-ext-restore")
        val manifest = File(dir, "items.json")
        if (!manifest.isFile) return
        if (!火狐扩展入口.可用()) return
        // Only one pass runs at a time. The flag, the lock and batch mode are all reset in the
        // finally block.
        if (!正在恢复.compareAndSet(false, true)) return
        恢复锁.lock()
        火狐扩展入口.设批量静默(true)
        try {
            // An unreadable or non-array manifest leaves the folder untouched.
            val arr = runCatching {
                val root = MiscUtils.dispatchJson(manifest.readText())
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
                    // A missing "enabled" value defaults to true.
                    val enabled = if (enabledEl != null && enabledEl is JsonPrimitive) enabledEl.asBoolean else true
                    val file = File(dir, f)
                    // Entries with a blank name or a missing file are not kept in 剩余, so they
                    // disappear when the manifest is rewritten.
                    if (f.isBlank() || !file.isFile) return@forEach
                    if (等待静默安装(file, enabled)) {
                        runCatching { file.delete() }
                    } else {
                        剩余.add(o)
                    }
                }
                // When nothing remains, the whole staging folder is deleted, and 因未装内核而暂缓 then
                // reports no pending backup.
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

    /**
     * Returns the number of packages packed, or 0 when there are none.
     */
    fun 打包到(目标目录: File): Int = 打包火狐扩展(File(App.instance.filesDir, "mozilla"), 目标目录)

    fun 从备份恢复(备份目录: File) {
        if (!备份目录.isDirectory) return
        val dir = File(App.instance.filesDir, "gecko-ext-restore")
        恢复锁.lock()
        try {
            // Clearing the folder first means an older unfinished restore is replaced wholesale.
            runCatching { dir.deleteRecursively() }
            dir.mkdirs()
            备份目录.listFiles()?.forEach { src ->
                if (src.isFile) src.copyTo(File(dir, src.name))
            }
        } finally {
            恢复锁.unlock()
        }
        // Runs on the caller's thread, so this call blocks through every install.
        尝试安装待恢复()
    }

    fun 因未装内核而暂缓(): Boolean {
        // Returns true only when the engine is not installed and the staging folder still holds a
        // backup.
        if (内核配置.火狐已安装) return false
        val dir = File(App.instance.filesDir, "gecko-ext-restore")
        return 备份含用户火狐扩展(dir)
    }
}

/**
 * 火狐扩展（XPI）备份辅助：从 GeckoView 的 `mozilla/<profile>/extensions/` 收集用户安装的
 * `*.xpi` 散包，并写出 `items.json` 条目描述。内置 Bridge 扩展不备份。
 */

private const val 待装目录名 = "gecko-ext-restore"

private const val 标签 = "火狐扩展备份"

/** 内置 Bridge 扩展的 ID。 */
private const val 桥扩展Id = "bridge@mbrowser.local"

/** manifest 文件名（位于备份目录根下）。 */
const val 火狐扩展备份清单名 = "items.json"

/** 备份目录名。 */
const val 火狐扩展备份目录名 = "gecko-ext"

/** 把 XPI 文件名（URL 编码 ID + `.xpi`）还原为扩展 ID。 */
fun 从Xpi文件名取扩展Id(文件名: String): String {
    // Only the last path segment is used. Example: "a%40b.xpi" gives "a@b", and a malformed
    // percent sequence returns the undecoded base.
    val base = 文件名.substringAfterLast('/').removeSuffix(".xpi").removeSuffix(".XPI")
    return runCatching { URLDecoder.decode(base, Charsets.UTF_8.name()) }.getOrDefault(base)
}

/** 该目录下是否含火狐扩展备份（含 `*.xpi` 散包或非空的 `items.json`）。 */
fun 备份含用户火狐扩展(目录: File): Boolean {
    if (!目录.isDirectory) return false
    // Any loose .xpi counts even without a manifest. Otherwise the manifest must parse as a
    // non-empty JSON array, and a parse error gives false.
    if (目录.listFiles()?.any { it.isFile && it.name.endsWith(".xpi", ignoreCase = true) } == true) {
        return true
    }
    val manifest = File(目录, 火狐扩展备份清单名)
    if (manifest.isFile) {
        return runCatching {
            val root = JsonParser.parseString(manifest.readText())
            root.isJsonArray && root.asJsonArray.size() > 0
        }.getOrDefault(false)
    }
    return false
}

/** 把用户扩展 `*.xpi` 复制到 [目标目录] 并写出 `items.json`；返回打包数量（0 表示无用户扩展）。 */
@Throws(IOException::class)
fun 打包火狐扩展(mozillaDir: File, 目标目录: File): Int {
    val xpis = 收集用户火狐Xpi(mozillaDir)
    if (xpis.isEmpty()) return 0
    目标目录.mkdirs()

    // IDs missing from this table are recorded as enabled.
    val enabledById = 解析火狐扩展启用表(mozillaDir)
    val manifest = JsonArray()
    xpis.forEach { src ->
        val id = 从Xpi文件名取扩展Id(src.name)
        val backupName = 火狐扩展备份文件名(id)
        // Duplicate IDs were removed during collection, so each backup name is unique within one
        // call.
        src.copyTo(File(目标目录, backupName))
        manifest.add(JsonObject().apply {
            addProperty("id", id)
            addProperty("file", backupName)
            addProperty("enabled", enabledById[id] ?: true)
        })
    }
    File(目标目录, 火狐扩展备份清单名).writeText(manifest.toString())
    return xpis.size
}

/** 枚举用户安装的扩展 XPI（跳过内置 Bridge、按 ID 去重）。 */
fun 收集用户火狐Xpi(mozillaDir: File): List<File> {
    if (!mozillaDir.isDirectory) return emptyList()
    // Profiles and files are visited in name order, so for an ID found in several profiles, the
    // file from the first profile by name is kept.
    val seen = LinkedHashSet<String>()
    val out = ArrayList<File>()
    mozillaDir.listFiles()
        ?.filter { it.isDirectory }
        ?.sortedBy { it.name }
        ?.forEach { profile ->
            val extDir = File(profile, "extensions")
            extDir.listFiles()
                ?.filter { it.isFile && it.name.endsWith(".xpi", ignoreCase = true) }
                ?.sortedBy { it.name }
                ?.forEach { xpi ->
                    if (是内置火狐扩展包名(xpi.name)) return@forEach
                    val id = 从Xpi文件名取扩展Id(xpi.name)
                    // A file named just ".xpi" decodes to a blank ID and is skipped.
                    if (id.isNotBlank() && seen.add(id)) out.add(xpi)
                }
        }
    return out
}

/** 内置 Bridge 扩展 XPI，不参与备份/恢复。 */
fun 是内置火狐扩展包名(文件名: String): Boolean =
    从Xpi文件名取扩展Id(文件名) == 桥扩展Id

/** 备份目录中的 XPI 文件名：URL 编码扩展 ID 后加 `.xpi`（空格编码为 %20）。 */
@Throws(UnsupportedEncodingException::class)
fun 火狐扩展备份文件名(id: String): String =
    URLEncoder.encode(id, Charsets.UTF_8.name()).replace("+", "%20") + ".xpi"

/**
 * 解析各 profile 的 `extensions.json` 得到「扩展 ID → 是否启用」表（union）。
 * `userDisabled`/`appDisabled` 任一为 true 视为禁用；缺失项默认启用。
 */
fun 解析火狐扩展启用表(mozillaDir: File): Map<String, Boolean> {
    val table = LinkedHashMap<String, Boolean>()
    if (!mozillaDir.isDirectory) return table
    mozillaDir.listFiles()
        ?.filter { it.isDirectory }
        ?.sortedBy { it.name }
        ?.forEach { profile ->
            val json = File(profile, "extensions.json")
            if (!json.isFile) return@forEach
            // Later profiles overwrite earlier entries for the same ID, so the last profile by
            // name decides. This is the opposite of the first-wins rule in 收集用户火狐Xpi. A profile
            // whose file fails to read or parse is skipped.
            runCatching { table += 解析火狐扩展启用表文本(json.readText()) }
        }
    return table
}

/** 从 `extensions.json` 文本提取「扩展 ID → 是否启用」。 */
fun 解析火狐扩展启用表文本(json: String): Map<String, Boolean> {
    val table = LinkedHashMap<String, Boolean>()
    val addons = runCatching {
        JsonParser.parseString(json).takeIf { it.isJsonObject }?.asJsonObject
            ?.get("addons")?.takeIf { it.isJsonArray }?.asJsonArray
    }.getOrNull()
        ?: return table
    for (i in 0 until addons.size()) {
        // Non-object entries and entries with a blank ID are skipped.
        val item = addons[i]?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
        val id = item.get("id")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        if (id.isBlank()) continue
        val userDisabled = item.get("userDisabled")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        val appDisabled = item.get("appDisabled")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        // A missing flag counts as false. Example: userDisabled false with appDisabled true gives
        // false.
        table[id] = !userDisabled && !appDisabled
    }
    return table
}
