/*
 * Calls SelectorEngine directly under Robolectric. An index step past the end of a list must
 * throw, and .en steps must encode text.
 */
package app.renroto

import cn.nr19.jian.`object`.JianLei
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Selector steps of extension rules (.i, .en) run through the app's system functions. */
@RunWith(RobolectricTestRunner::class)
class SelectorEngineTest {

    @Test
    fun indexPastTheEndIsAnError() {
        val e = runCatching { SelectorEngine.selectItems("7", arrayListOf("a", "b", "c")) }.exceptionOrNull()
        assertTrue("$e", e?.message?.contains("大于实际内容长度") == true)
    }

    @Test
    fun encodeStepsEncode() {
        val api = JianLei()
        // base64 of abc is YWJj; utf-8 turns the space into + and & into %26.
        assertEquals("YWJj", SelectorEngine.evaluateFirst(api, "abc", ".en(base64)"))
        assertEquals("a+b%26c", SelectorEngine.evaluateFirst(api, "a b&c", ".en(utf-8)"))
    }
}
