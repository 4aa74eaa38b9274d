/*
 * Reads the first URL of the lowest-positioned type-5 record's main.eon and maps it to a
 * one-character code. That code's base62 index is combined with a hash of today's Shanghai date to
 * fix three characters of an otherwise random string. Each call reads the database and the file
 * system, and the fixed characters change with the date and with the user's top engine.
 */
package cn.obsavan.apps

import cn.obsavan.apps.sql.KuoZhanSql
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import org.litepal.LitePal
import java.security.SecureRandom
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import com.blankj.utilcode.util.FileIOUtils

/**
 * 搜索签名生成：10 位随机字符，其中第 2、5、8 位由当前默认搜索引擎和当天日期推算。
 */
object SearchEngineHelper {

    val shanghaiZone: ZoneId = ZoneId.of("Asia/Shanghai")
    const val base62Chars: String =
        "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    /**
     * 在数据库中找到排在最前的搜索引擎，根据其第一个地址映射为标识字符。
     * 找不到记录或读取失败时返回 'u'。
     */
    fun currentEngineCode(): Char {
        // The lowest position counts as the default engine. Any read or parse failure below falls
        // through to 'u'.
        val engine = LitePal.where("type=5").order("position asc").findFirst(KuoZhanSql::class.java)
        if (engine != null) {
            try {
                val eonStr = FileIOUtils.readFile2String(AppData.extendsDirOf(engine.id) + "main.eon")
                val eonArr = EON(eonStr).get("搜索引擎")
                if (eonArr is ARR && eonArr.size != 0) {
                    val firstNode = eonArr.get(0)
                    if (firstNode is EON) {
                        val url = firstNode.getStr("地址") ?: ""
                        return engineCodeOf(url)
                    }
                }
            } catch (e: Exception) {
                // ignore
            }
        }
        return 'u'
    }

    /**
     * 根据地址和标识特征映射为单字符代码。
     */
    fun engineCodeOf(url: String): Char {
        val lowerUrl = url.lowercase(Locale.ROOT)
        return when {
            // Order matters because the first match wins. A URL containing both "baidu" and "bing"
            // yields 'B', and a blank URL reaches 'u' only because it matches nothing earlier.
            lowerUrl == "url:so" || lowerUrl.startsWith("m:so") -> 'a'
            lowerUrl.contains("baidu") -> 'B'
            lowerUrl.contains("sogou") -> 's'
            lowerUrl.contains("bing") -> 'b'
            lowerUrl.contains("so.com") -> 'S'
            lowerUrl.contains("toutiao") -> 't'
            lowerUrl.contains("chinaso") -> 'c'
            lowerUrl.contains("sm.cn") || lowerUrl.contains("quark") -> 'm' // 神马或夸克
            lowerUrl.contains("google") -> 'g'
            lowerUrl.isBlank() -> 'u' // 空地址
            else -> 'o' // 其他
        }
    }

    fun hashMod62(input: String): Int {
        var hash = 0
        for (ch in (input + "m9.Qx7wP2nL.v1")) {
            // Int arithmetic wraps on overflow. The mask then clears the sign bit, so the result
            // is always between 0 and 61.
            hash = hash * 31 + ch.code
        }
        return (hash and 0x7fffffff) % 62
    }

    fun generateSign(): String {
        val engineCode = currentEngineCode()
        val date = LocalDate.now(shanghaiZone).toString()
        val dateHash = hashMod62(date)

        // The index follows base62Chars order, so 'B' is 37. An unknown code falls back to the
        // index of 'o'.
        var pos = base62Chars.indexOf(engineCode)
        if (pos < 0) pos = base62Chars.indexOf('o')

        // 由引擎位置和日期哈希推算出三个校验字符的位置
        val posA = (pos + dateHash) % 62
        val posB = (pos * 3 + dateHash / 2) % 62
        val posC = (posA + posB * 2 + dateHash) % 62

        val rng = SecureRandom()
        val sb = CharArray(10)
        for (i in 0 until 10) {
            sb[i] = base62Chars[rng.nextInt(62)]
        }
        // The fixed characters overwrite the random ones after the loop, so they are always
        // present in the result.
        sb[2] = base62Chars[posA]
        sb[5] = base62Chars[posB]
        sb[8] = base62Chars[posC]

        return String(sb)
    }
}
