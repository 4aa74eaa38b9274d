package ad.rule.cache

import cn.obsavan.apps.luyou.ad.AdReg
import app.files.UrlUtils
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBetween

/**
 * Turns filter-list lines into AdReg rules and request URLs into the RuleRecord that
 * AdRuleCache.matches tests them against.
 *
 * A rule is stored under one key k (RuleCodec codes); parseKeys gives every key a URL can be
 * looked up by, so a rule that can match a URL always has its k among that URL's codes, or k = 0.
 * w: 0 block, 1 "@@" exception, 2 "##" element hiding, 3 "#@#" hiding exception.
 * g holds the option letters AdRuleCache.matches reads, and sign is the request type those
 * letters compare with: 1 script, 3 image, 5 stylesheet, 9 media, D font (the next letter is the
 * "~" form); F third-party, G ~third-party.
 */
object AdRuleParser {

    private val typeOptions = mapOf("script" to "1", "image" to "3", "stylesheet" to "5", "media" to "9", "font" to "D")

    @JvmStatic
    fun parseKeys(url: String): RuleRecord {
        val record = RuleRecord()
        record.name = url
        record.path = substringBetween(url, "://", "/") ?: (substringAfter(url, "://") ?: url)
        record.sign = when (UrlUtils.getExtension(url)?.lowercase()) {
            "js" -> "1"
            "png", "jpg", "jpeg", "gif", "webp", "bmp", "svg", "ico" -> "3"
            "css" -> "5"
            "mp4", "m3u8", "mp3", "flv", "ts", "webm" -> "9"
            "woff", "woff2", "ttf", "otf", "eot" -> "D"
            else -> "0"
        }
        val codes = LinkedHashSet<Long>()
        val host = record.path
        val afterScheme = substringAfter(url, "://") ?: url
        val labels = host.split(".")
        var start = 0
        for (i in labels.indices) {
            // "||" rules: the text from each label start up to the next "." (or the label alone)
            val rest = afterScheme.substring(start)
            for (seg in listOf(rest.substringBefore("."), labels[i])) {
                if (seg.length >= 2) codes.add(("21" + RuleCodec.encodeRule(seg)).toLong())
            }
            // "example.com##..." rules are keyed by their domain, so every suffix of two or more labels
            if (labels.size - i >= 2 && labels[i].isNotEmpty()) codes.add(RuleCodec.encodeLong(labels.subList(i, labels.size).joinToString(".")))
            start += labels[i].length + 1
        }
        if (labels.size == 4 && labels.all { it.isNotEmpty() }) codes.add(RuleCodec.encodeShort(host))
        val first = afterScheme.substringBefore(".")
        if (first.length >= 2) {
            if (url.startsWith("https://")) codes.add(("22" + RuleCodec.encodeRule(first)).toLong())
            if (url.startsWith("http://")) codes.add(("23" + RuleCodec.encodeRule(first)).toLong())
        }
        for (keyword in RuleCodec.extractKeywords(url)) {
            codes.add(RuleCodec.encodeRule(keyword).toLong())
        }
        codes.remove(0L)
        record.codes = ArrayList(codes)
        return record
    }

    /** Comments ("!"), list headers ("[") and blank lines give no rule. */
    @JvmStatic
    fun parseLine(line: String, callback: (AdReg) -> Any?) {
        val text = line.trim()
        if (text.isEmpty() || text.startsWith("!") || text.startsWith("[")) return
        val reg = AdReg()
        reg.a = text
        val hide = when {
            text.contains("#@#") -> "#@#"
            text.contains("##") -> "##"
            else -> null
        }
        if (hide != null) {
            reg.w = if (hide == "#@#") 3 else 2
            val domains = text.substringBefore(hide)
            reg.e = text.substringAfter(hide)
            reg.gn = domains.replace(",", "|")
            // One plain domain keys the rule by that domain; none or several fall back to key 0.
            if (domains.isNotEmpty() && !domains.contains(",") && !domains.startsWith("~") && domains.contains(".")) {
                reg.k = RuleCodec.encodeLong(domains)
            }
            callback.invoke(reg)
            return
        }
        var body = text
        if (body.startsWith("@@")) {
            reg.w = 1
            body = body.substring(2)
        }
        val isRegex = body.startsWith("/") && body.endsWith("/")
        val dollar = body.lastIndexOf("$")
        if (!isRegex && dollar > 0) {
            for (option in body.substring(dollar + 1).split(",")) {
                val not = option.startsWith("~")
                val name = option.removePrefix("~")
                when {
                    name.startsWith("domain=") -> reg.gn = name.substringAfter("domain=")
                    name == "third-party" -> reg.g += if (not) "G" else "F"
                    typeOptions.containsKey(name) -> {
                        val code = typeOptions[name]!!
                        reg.g += if (not) (code.toInt(16) + 1).toString(16).uppercase() else code
                    }
                }
            }
            body = body.substring(0, dollar)
        }
        reg.r = body
        if (!isRegex) reg.k = keyOf(body)
        callback.invoke(reg)
    }

    // The key a rule is filed under; 0 when no code fits, so the rule is tried for every request.
    private fun keyOf(rule: String): Long {
        RuleCodec.encodeUrlRule(rule)?.let { return it.toLong() }
        if (rule.startsWith("||")) {
            val host = rule.substring(2).split("/", "^", ":")[0]
            val parts = host.split(".")
            if (parts.size == 4 && parts.all { it.isNotEmpty() && !it.contains("*") }) return RuleCodec.encodeShort(host)
        }
        val keywords = RuleCodec.extractKeywords(rule)
        return if (keywords.isEmpty()) 0L else RuleCodec.encodeRule(keywords[0]).toLong()
    }

    @JvmStatic
    fun isSameRule(a: AdReg, b: AdReg): Boolean =
        a.k == b.k && a.w == b.w && a.r == b.r && a.e == b.e && a.g == b.g && a.gn == b.gn

    /** Takes every rule equal to reg out of the list. */
    @JvmStatic
    fun removeDuplicates(list: MutableList<AdReg>, reg: AdReg) {
        list.removeAll { isSameRule(it, reg) }
    }

    /** Inserts reg after the rules with a key not above its own, keeping the list sorted by k. */
    @JvmStatic
    fun insertSorted(list: MutableList<AdReg>, reg: AdReg) {
        var l = 0
        var r = list.size
        while (l < r) {
            val mid = (l + r) / 2
            if (list[mid].k <= reg.k) l = mid + 1 else r = mid
        }
        list.add(l, reg)
    }
}
