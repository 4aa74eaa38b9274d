package app.action2

import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlRouterTest {

    /** A so: link whose engine part is no number opens nothing instead of failing. */
    @Test
    fun searchLinkWithoutEngineNumberOpensNothing() {
        var page: Any? = "none"
        UrlRouter.dispatchUrl("so:news/today", "", false, false) { page = it }
        assertNull(page)
    }
}
