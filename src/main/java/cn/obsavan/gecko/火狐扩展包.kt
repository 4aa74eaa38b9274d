/*
 * Decides whether a download or file is an extension package (.xpi or .crx) by checking its name,
 * URL, MIME type, 描述头 string and, for files, the leading bytes, and repairs names that lack the
 * right suffix. 推断火狐扩展后缀 and 是火狐扩展包 test similar text clues, but only 是火狐扩展包 also inspects the
 * file on disk. 火狐扩展文件地址 turns a file into a file: URI string.
 */
package cn.obsavan.gecko

import java.io.File
import java.io.RandomAccessFile
import java.net.URI

/**
 * Returns the suffix from the first clue that names one: 描述头, then 当前名, then 网址, then URL
 * patterns, then MIME. For example, a 网址 ending "b.xpi?x=1" with no other clue gives "xpi".
 * Returns null when nothing matches.
 */
private fun 推断火狐扩展后缀(当前名: String, 网址: String?, mime: String?, 描述头: String?): String? {
    fun 取后缀(s: String?): String? {
        // The query string is cut off first, and .crx is tested before .xpi, so a string holding
        // both, such as "a.crx.xpi", gives "crx".
        val lower = (s ?: "").lowercase().substringBefore('?')
        if (lower.contains(".crx")) return "crx"
        if (lower.contains(".xpi")) return "xpi"
        return null
    }

    取后缀(描述头)?.let { return it }
    取后缀(当前名)?.let { return it }
    取后缀(网址)?.let { return it }
    val u = (网址 ?: "").lowercase()
    if (u.contains(".crx?") || u.contains("/update2/crx")) return "crx"
    val t = (mime ?: "").lowercase()
    if (t.contains("application/x-chrome-extension")) return "crx"
    if (t.contains("application/x-xpinstall")) return "xpi"
    // A generic zip MIME type counts only when the URL mentions addons.mozilla.org.
    if (t.contains("application/zip") && (网址 ?: "").contains("addons.mozilla.org", ignoreCase = true)) return "xpi"
    return null
}

// CRX packages start with the "Cr24" header
fun 是Crx魔数(bytes: ByteArray): Boolean {
    if (bytes.size < 4) return false
    return String(bytes, 0, 4) == "Cr24"
}

fun 是Crx魔数(文件: File): Boolean {
    // A missing or too-short file is rejected without being opened, and any read error also yields
    // false.
    if (!文件.isFile || 文件.length() < 4) return false
    return runCatching {
        RandomAccessFile(文件, "r").use { r ->
            val h = ByteArray(4)
            if (r.read(h) != 4) return@use false
            String(h) == "Cr24"
        }
    }.getOrDefault(false)
}

// ZIP archives start with "PK"
fun 是Zip魔数(bytes: ByteArray): Boolean {
    if (bytes.size < 2) return false
    return bytes[0] == 0x50.toByte() && bytes[1] == 0x4b.toByte()
}

fun 是火狐扩展包(文件名: String? = null, 网址: String? = null, mime: String? = null, 描述头: String? = null, 文件: File? = null): Boolean {
    // These are substring tests, so a name like "x.xpi.part" also matches.
    if (是火狐扩展文件名(文件名) || 是火狐扩展文件名(网址) || 是火狐扩展文件名(描述头)) return true
    val u = (网址 ?: "").lowercase()
    if (u.contains(".crx?") || u.contains("/update2/crx")) return true
    val t = (mime ?: "").lowercase()
    if (t.contains("application/x-xpinstall")) return true
    if (t.contains("application/x-chrome-extension")) return true
    if (t.contains("application/zip") && ((网址 ?: "").contains("addons.mozilla.org", true) || 是火狐扩展文件名(网址))) return true
    // The file is only examined after every text clue has failed.
    if (文件 != null && 文件.isFile) {
        if (是火狐扩展文件名(文件.name)) return true
        if (是Crx魔数(文件)) return true
    }
    return false
}

fun 是火狐扩展文件名(名: String?): Boolean {
    val n = (名 ?: "").lowercase()
    return n.contains(".xpi") || n.contains(".crx")
}

fun 火狐扩展文件地址(文件: File): String {
    val p = 文件.absolutePath
    val path = if (p.startsWith("/")) p else "/$p"
    return URI("file", "", path, null).toASCIIString()
}

fun 补全火狐扩展文件名(当前名: String, 网址: String? = null, mime: String? = null, 描述头: String? = null): String {
    val curExt = 当前名.substringAfterLast('.', "").lowercase()
    // The extension check ignores case, so "A.XPI" is returned unchanged.
    if (curExt == "xpi" || curExt == "crx") return 当前名
    val suffix = 推断火狐扩展后缀(当前名, 网址, mime, 描述头) ?: return 当前名
    // Blank names and ".bin" downloads get a generic base name
    val raw = if (!当前名.isBlank() && curExt != "bin") 当前名.substringBeforeLast('.', 当前名) else "extension"
    // Example: "download.bin" with MIME application/x-xpinstall becomes "extension.xpi", while
    // "pkg.zip" with a URL ending ".crx" becomes "pkg.crx".
    return "${raw}.$suffix"
}
