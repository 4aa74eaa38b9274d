/*
 * Builds search channels from an extension's main.eon config and matches page URLs back to them.
 * 列出 reads the 搜索引擎 array, encodes the keyword, and fills each address and POST template through
 * UrlRouter.applyKeyword. 匹配 compares a URL's lowercased host and its path, normalized by 路径,
 * against each channel's URL. 均为网页引擎 checks the types of a raw ARR of engine entries.
 */
package cn.obsavan.page.web

import android.net.Uri
import cn.obsavan.apps.AppData
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import org.eclipse.jetty.util.UrlEncoded
import app.action2.UrlRouter
import app.files.UrlUtils
import java.util.ArrayList
import java.util.Locale
import com.blankj.utilcode.util.FileIOUtils

object 网页搜索通道集 {

    /**
     * 读取 [id] 对应目录下 main.eon 的“搜索引擎”列表，
     * 用 [keyword] 填充地址与 POST 中的关键词，返回可直接使用的通道列表。
     * - 跳过 类型 == 轻站、地址为空的项
     * - 配置了编码时按该编码编码关键词；关键词含 # 时按 utf-8 编码
     */
    fun 列出(id: Long, keyword: String): List<网页搜索通道> {
        val basePath = AppData.extendsDirOf(id)
        val code = basePath + "main.eon"
        // A missing or unreadable main.eon makes the !! throw; only a missing 搜索引擎 array yields an
        // empty list.
        val eon = FileIOUtils.readFile2String(code)!!
        val rawSearch = EON(eon).getArr("搜索引擎")
        if (rawSearch == null) return emptyList()

        val result = ArrayList<网页搜索通道>()
        for (obj in rawSearch) {
            if (obj is EON) {
                val type = obj.getStr("类型") ?: ""
                if (type == "轻站") continue
                val zt = obj.getStr("名称") ?: ""
                val du = obj.getStr("地址") ?: ""
                val jm = obj.getStr("编码") ?: ""
                val post = obj.getStr("POST") ?: ""
                if (du.isEmpty()) continue

                // With 编码 set to gbk, for example, the trimmed keyword is percent-encoded as GBK;
                // otherwise it is encoded only when it contains #, since a raw # would start the
                // URL fragment.
                val kw: String = keyword.trim()
                val realKw = if (jm.isNotEmpty())
                    UrlEncoded.encodeString(kw, jm)
                else if ("#" in kw) UrlEncoded.encodeString(kw, "utf-8")
                else kw

                val du2 = with(UrlRouter) { du.applyKeyword(realKw) }
                // Entries whose filled address comes out empty are dropped, while the filled POST
                // is kept whatever it is.
                if (du2.isEmpty()) continue
                val postFilled = with(UrlRouter) { post.applyKeyword(realKw) }

                // A blank name falls back to 搜索.
                result.add(网页搜索通道(zt.ifBlank { "搜索" }, du2, postFilled))
            }
        }
        return result
    }

    private fun 路径(url: String): String {
        return try {
            val path = Uri.parse(url).path ?: ""
            // Trailing slashes are trimmed only from paths longer than one character, so /s/
            // becomes /s and / stays /; any parse failure yields an empty path.
            if (path.length > 1) path.trimEnd('/') else path
        } catch (_: Throwable) {
            ""
        }
    }

    /**
     * 把 [url] 与 [通道] 列表做匹配，返回命中的下标，未命中返回 -1。
     *
     *  - 命中条件：通道 host 等于 URL host，且当前路径以通道路径（去尾斜杠）开头。
     *  - 通道路径为空或 "/" 时，当前页子域 == 通道子域才算命中。
     */
    fun 匹配(url: String, 通道: List<网页搜索通道>): Int {
        if (url.isBlank() || 通道.isEmpty()) return -1
        val host = UrlUtils.getHost(url).lowercase(Locale.ROOT)
        val path = 路径(url)
        if (host.isBlank()) return -1
        for ((i, s) in 通道.withIndex()) {
            val sHost = UrlUtils.getHost(s.url).lowercase(Locale.ROOT)
            if (sHost.isBlank() || host != sHost) continue
            val sPath = 路径(s.url)
            if (sPath.isEmpty() || sPath == "/") {
                val subUrl = UrlUtils.getHost(url)
                val subSite = UrlUtils.getHost(s.url)
                if (!subUrl.isNullOrBlank() && subUrl.equals(subSite, ignoreCase = true)) return i
            } else if (path.startsWith(sPath)) {
                return i
            }
        }
        return -1
    }

    /**
     * 搜索引擎中地址非空的各项是否都是 网页/空 类型。
     * 任一项为"轻站"或其他类型则返回 false；没有地址非空的项也返回 false。
     */
    fun 均为网页引擎(arr: ARR): Boolean {
        // any records whether some entry had an address, so an array of only address-less items
        // returns false.
        var any = false
        for (obj in arr) {
            if (obj !is EON) continue
            val type = obj.getStr("类型") ?: ""
            if (obj.getStr("地址").isNullOrEmpty()) continue
            any = true
            when (type) {
                "" , "网页" -> {}
                "轻站" -> return false
                else -> return false
            }
        }
        return any
    }

}
