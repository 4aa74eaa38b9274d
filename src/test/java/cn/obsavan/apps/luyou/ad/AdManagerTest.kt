package cn.obsavan.apps.luyou.ad

import ad.rule.cache.AdRuleParser
import cn.obsavan.ativitity.idleBackground
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    /** A rule typed in while a reload has emptied the file list fails, but the write lock is let go, so lookups go on. */
    @Test
    fun ruleAddedWhileTheListIsEmptyLeavesTheLockFree() {
        idleBackground()
        AdManager.files.clear()
        assertThrows(IndexOutOfBoundsException::class.java) { AdManager.addRule("||127.0.0.1^") }
        assertFalse(AdManager.lock.isWriteLocked)
    }

    /** A rule anchored at both ends ("|address|") matches that very address. */
    @Test
    fun ruleAnchoredAtBothEndsMatchesItsAddress() {
        var reg: AdReg? = null
        AdRuleParser.parseLine("|http://127.0.0.1/ad.js|") { reg = it }
        val site = AdRequestWebsiteItem().apply { url = "http://127.0.0.1/"; host = "127.0.0.1" }
        assertTrue(AdManager.matches(reg!!, AdRuleParser.parseKeys("http://127.0.0.1/ad.js"), site))
    }
}
