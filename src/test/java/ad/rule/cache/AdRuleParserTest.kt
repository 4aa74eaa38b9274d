/*
 * Checks AdRuleParser in three ways. The key of each parsed rule must be among the keys parseKeys
 * yields for a URL that rule targets. A line splits into its fields. A rule list stays sorted by
 * key when rules are inserted, and removeDuplicates takes out the rules sharing a key.
 */
package ad.rule.cache

import cn.obsavan.apps.luyou.ad.AdReg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Filter lines become rules filed under a key that the matching request URL also yields. */
class AdRuleParserTest {

    /**
     * parseLine reports through a callback. Null means the line gave no rule, as with a comment.
     */
    private fun parse(line: String): AdReg? {
        var reg: AdReg? = null
        AdRuleParser.parseLine(line) { reg = it }
        return reg
    }

    @Test
    fun ruleKeyIsAmongTheKeysOfAUrlItCanMatch() {
        val cases = mapOf(
            "||ads.example.com^" to "https://x.ads.example.com/a.js",
            "|https://track.site.org/p" to "https://track.site.org/p?x=1",
            "/banner/ad_" to "http://foo.com/img/banner/ad_1.png",
            "||1.2.3.4^" to "http://1.2.3.4/x",
            "example.com##.ad-box" to "https://www.example.com/page",
        )
        for ((rule, url) in cases) {
            val reg = parse(rule)!!
            // A key of 0 fails this check, so each case must produce a real key that the URL also
            // yields.
            assertTrue(rule, reg.k != 0L && AdRuleParser.parseKeys(url).codes.contains(reg.k))
        }
    }

    @Test
    fun linesSplitIntoListPatternOptionsAndSelector() {
        val allow = parse("@@||good.com^\$script,~third-party,domain=a.com|~b.a.com")!!
        assertEquals(1, allow.w)
        assertEquals("||good.com^", allow.r)
        assertEquals("1G", allow.g)
        assertEquals("a.com|~b.a.com", allow.gn)

        val hide = parse("a.com,b.com#@#.banner")!!
        assertEquals(3, hide.w)
        assertEquals("a.com|b.com", hide.gn)
        assertEquals(".banner", hide.e)
        assertEquals(0L, hide.k)

        // A pattern between slashes gets key 0, like the element-hiding exception above.
        assertEquals(0L, parse("/ads?[0-9]/")!!.k)
        assertEquals(null, parse("! comment"))
        assertEquals("3", AdRuleParser.parseKeys("https://a.com/i.PNG?x").sign)
    }

    @Test
    fun listStaysSortedByKeyAndEqualRulesAreRemoved() {
        val list = mutableListOf<AdReg>()
        for (k in listOf(5L, 1L, 3L, 3L, 0L)) AdRuleParser.insertSorted(list, AdReg().apply { this.k = k })
        assertEquals(listOf(0L, 1L, 3L, 3L, 5L), list.map { it.k })
        // Both entries with key 3 go, not just one.
        AdRuleParser.removeDuplicates(list, AdReg().apply { k = 3L })
        assertEquals(listOf(0L, 1L, 5L), list.map { it.k })
    }
}
