/*
 * Plain JUnit checks, without Robolectric, of the package's top-level string helpers, a few String
 * extensions, toIntValue and StringUtils.parseQueryParams. They pin down when these return null
 * rather than an empty string, which occurrence they cut at, and how escaped delimiters are
 * handled.
 */
package cn.obsavan.toolutils.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class StringCuttingTest {

    @Test
    fun beforeFormsGiveNullForMissingOrLeadingDelimiter() {
        assertEquals("a.b", substringBefore("a.b?x=1?y", "?"))
        assertNull(substringBefore("?x=1", "?"))
        assertNull(substringBefore("abc", "?"))
        assertNull(substringBefore(null, "?"))
        assertEquals("a/b", substringBeforeLast("a/b/c", "/"))
        assertNull(substringBeforeLast("/c", "/"))
        assertEquals("host", "host/path".textBefore("/"))
        assertNull(substringBeforeLast("name", "/"))
    }

    @Test
    fun afterFormsCutAtFirstOrLastOccurrence() {
        assertEquals("a.com/x://y", substringAfter("https://a.com/x://y", "://"))
        assertEquals("y", substringAfterLast("https://a.com/x://y", "://"))
        assertEquals("", substringAfter("abc/", "/"))
        assertNull(substringAfter("abc", "/"))
        assertNull(substringAfterLast("abc", "/"))
        assertEquals("file.txt", "dir/sub/file.txt".textAfterLast("/"))
    }

    @Test
    fun betweenNeedsBothDelimitersAndSearchesCloseAfterOpen() {
        assertEquals("x", substringBetween("'x'", "'", "'"))
        // The close is searched only after the open, so "a[b]c]" stops at the first "]" and gives
        // "b".
        assertEquals("b", substringBetween("a[b]c]", "[", "]"))
        assertEquals("", substringBetween("[]", "[", "]"))
        assertNull(substringBetween("a[b", "[", "]"))
        // A "]" that comes only before "[" does not count, so the result is null.
        assertNull(substringBetween("a]b[", "[", "]"))
        assertNull(substringBetween("", "[", "]"))
        assertNull(substringBetween("a[b]", "[", ""))
    }

    @Test
    fun numbersAndQueryParams() {
        assertEquals(12, toIntValue("12"))
        // "3.9" is truncated to 3, not rounded; text that is not a number gives 0.
        assertEquals(3, toIntValue("3.9"))
        assertEquals(0, toIntValue("x"))
        assertEquals(7, toIntValue(7.2))
        assertEquals(0, toIntValue(null))
        val params = StringUtils.parseQueryParams("a=1&b=x\\&y&c&d=")
        // The pair "c" has no "=" and is dropped, "d=" keeps an empty value, and "\\&" stays
        // inside b's value as a plain "&".
        assertEquals(mapOf("a" to "1", "b" to "x&y", "d" to ""), params)
        // Only the bare "&" gets a backslash; the one already escaped is left as it is.
        assertEquals("a\\&b\\&c", escapeDelimiter("a&b\\&c", "&"))
    }
}
