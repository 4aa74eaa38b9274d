package cn.obsavan.apps.luyou.net

import cn.obsavan.extend.item.NetItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetRequestUtilsTest {

    /** A small redirect page whose script sets a relative address leads to that address beside the page. */
    @Test
    fun scriptRedirectToARelativeAddressIsResolvedAgainstThePage() {
        val html = "<html><body><script>window.location.href=\"next.html\"</script></body></html>"
        assertEquals("http://127.0.0.1/a/next.html", NetRequestUtils.parseScriptRedirect("http://127.0.0.1/a/page.html", html))
    }

    /** A post setting written as a JSON object is sent whole as the JSON body. */
    @Test
    fun aJsonObjectPostIsSentWhole() {
        val item = NetItem().apply { url = "http://127.0.0.1/"; post = """{"a":1}""" }
        assertEquals(mapOf("@" to """{"a":1}"""), NetRequestUtils.buildRequest(item).attributes)
    }
}
