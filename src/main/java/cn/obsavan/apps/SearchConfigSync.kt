/*
 * Imports the "search" block of a JSON config into the single built-in search-engine record. Valid
 * engine entries are collected and their version is compared with the stored record's. The entries
 * are then written as an EON document to main.eon in the record's extension directory, and the
 * KuoZhanSql row is created or updated. The record is found by either the current or the old sign,
 * and any record this import touches ends up with the current sign. updateSystemEngine is the
 * lighter path, taken when the stored version is already current.
 */
package cn.obsavan.apps

import cn.obsavan.apps.sql.KuoZhanSql
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import org.json.JSONObject
import org.litepal.LitePal
import java.io.File
import com.blankj.utilcode.util.FileIOUtils

object SearchConfigSync {

    /**
     * 旧标识缺一位，用于兼容已存在的记录。
     */
    private const val OLD_SYSTEM_ENGINE_SIGN = "93b8c5ebce8cd94fc47f2b9b84c5620"
    /**
     * Every created or repaired record is given this sign, and findSystemEngine tries it before
     * the old value.
     */
    private const val DEFAULT_SYSTEM_ENGINE_SIGN = "93b8c5ebdce8cd94fc47f2b9b84c5620"

    /**
     * 将 JSON 中的 search 配置写入系统搜索引擎数据库记录。
     */
    fun importSearchEngine(json: JSONObject) {
        // A missing or null "search" key leaves the database and files untouched.
        if (!json.has("search") || json.isNull("search")) return
        val se = json.optJSONObject("search") ?: return
        // A missing version reads as 0, which later stops the import at the version check.
        val version = se.optInt("version", 0)
        val name = se.optString("name").trim().ifBlank { "系统搜索" }
        val serverIcon = se.optString("icon").trim()
        val enginesArr = se.optJSONArray("engines") ?: return

        val engines = mutableListOf<Pair<String, String>>()
        for (j in 0 until enginesArr.length()) {
            val eo = enginesArr.optJSONObject(j) ?: continue
            val eName = eo.optString("name").trim()
            val eUrl = eo.optString("url").trim()
            // Entries lacking a name or a URL are dropped one by one rather than failing the whole
            // list.
            if (eName.isNotEmpty() && eUrl.isNotEmpty()) {
                engines.add(eName to eUrl)
            }
        }
        // Nothing is written unless at least one entry survives and the version is positive. For
        // example, version 3 with every entry missing its url returns here.
        if (engines.isEmpty() || version <= 0) return

        val existing = findSystemEngine()
        // An equal or newer stored version wins. With stored 5 and incoming 5, only sign, msg and
        // upUrl are repaired, and the stored engine list stays as it is.
        if (existing != null && existing.version >= version) {
            updateSystemEngine()
            return
        }

        // The EON icon is taken from the server if it sent one, else from the existing record's
        // img, else it is left empty and the key is omitted.
        val icon = if (serverIcon.isBlank()) existing?.img ?: "" else serverIcon
        val eon = EON()
        eon["类型"] = "搜索引擎"
        eon["名称"] = name
        eon["标识"] = DEFAULT_SYSTEM_ENGINE_SIGN
        if (icon.isNotBlank()) eon["图标"] = icon
        eon["版本"] = version

        val arr = ARR()
        for ((eName, eUrl) in engines) {
            val entry = EON()
            entry["类型"] = "网页"
            entry["名称"] = eName
            entry["地址"] = eUrl
            arr.add(entry)
        }
        eon["搜索引擎"] = arr

        if (existing == null) {
            // Type 5 is the value SearchEngineHelper filters on when it picks the top engine.
            val sql = KuoZhanSql().apply {
                this.name = name
                this.sign = DEFAULT_SYSTEM_ENGINE_SIGN
                this.version = version
                this.img = if (serverIcon.isBlank()) "t:系#1AABD8" else serverIcon
                this.msg = "系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。"
                this.upUrl = ""
                this.azTime = System.currentTimeMillis()
                this.type = 5
                save()
            }
            // The extension directory is derived from the row id, so the file is written only
            // after the save has given the row a nonzero id.
            if (sql.id != 0L) {
                val extDir = AppData.extendsDirOf(sql.id)
                val dir = File(extDir)
                if (!dir.exists()) dir.mkdirs()
                FileIOUtils.writeFileFromString(File(extDir, "main.eon").absolutePath, eon.toString())
            }
        } else {
            // The position is captured and written back so the record keeps its place in the
            // user-ordered list.
            val pos = existing.position
            val extDir = AppData.extendsDirOf(existing.id)
            val dir = File(extDir)
            if (!dir.exists()) dir.mkdirs()
            FileIOUtils.writeFileFromString(extDir + "main.eon", eon.toString())
            existing.apply {
                this.name = name
                this.version = version
                // Without a server icon the stored img is kept, while the EON file above may still
                // carry that same img.
                if (serverIcon.isNotBlank()) this.img = serverIcon
                this.msg = "系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。"
                this.sign = DEFAULT_SYSTEM_ENGINE_SIGN
                this.upUrl = ""
                this.position = pos
                save()
            }
        }
    }

    /** 查新旧标识，兼容旧记录。 */
    fun findSystemEngine(): KuoZhanSql? {
        // The current sign is queried first, so if rows with both signs exist, the current one is
        // returned.
        return LitePal.where("sign=?", DEFAULT_SYSTEM_ENGINE_SIGN).findFirst(KuoZhanSql::class.java)
            ?: LitePal.where("sign=?", OLD_SYSTEM_ENGINE_SIGN).findFirst(KuoZhanSql::class.java)
    }

    /**
     * 修复系统搜索引擎 msg/upUrl 及标识字段。
     */
    fun updateSystemEngine() {
        // With no record there is nothing to repair.
        val engine = findSystemEngine() ?: return
        val desc = "系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。"
        // The flag lets the save be skipped when all three fields already match.
        var dirty = false
        if (engine.sign != DEFAULT_SYSTEM_ENGINE_SIGN) {
            engine.sign = DEFAULT_SYSTEM_ENGINE_SIGN
            dirty = true
        }
        if (engine.msg != desc) {
            engine.msg = desc
            dirty = true
        }
        // Null and blank upUrl both count as already cleared.
        if (!engine.upUrl.isNullOrBlank()) {
            engine.upUrl = ""
            dirty = true
        }
        if (dirty) engine.save()
    }
}
