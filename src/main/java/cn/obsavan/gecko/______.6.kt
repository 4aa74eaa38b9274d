package cn.obsavan.gecko

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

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
    val base = 文件名.substringAfterLast('/').removeSuffix(".xpi").removeSuffix(".XPI")
    return runCatching { URLDecoder.decode(base, Charsets.UTF_8.name()) }.getOrDefault(base)
}

/** 该目录下是否含火狐扩展备份（含 `*.xpi` 散包或非空的 `items.json`）。 */
fun 备份含用户火狐扩展(目录: File): Boolean {
    if (!目录.isDirectory) return false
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

    val enabledById = 解析火狐扩展启用表(mozillaDir)
    val manifest = JsonArray()
    xpis.forEach { src ->
        val id = 从Xpi文件名取扩展Id(src.name)
        val backupName = 火狐扩展备份文件名(id)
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
        val item = addons[i]?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
        val id = item.get("id")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        if (id.isBlank()) continue
        val userDisabled = item.get("userDisabled")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        val appDisabled = item.get("appDisabled")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        table[id] = !userDisabled && !appDisabled
    }
    return table
}
