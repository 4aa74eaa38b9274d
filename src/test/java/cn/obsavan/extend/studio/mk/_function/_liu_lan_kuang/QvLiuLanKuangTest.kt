/*
 * Checks that a QvLiuLanKuang module's MWebMx bridge answers only the page the module was given.
 * While the 地址 page is loaded, config and cache values round-trip. Once the web view loads a page
 * of another site, setConfig and writeStr return false and both getters return an empty string.
 */
package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

import cn.nr19.jian.token.EONNode
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.quietStart
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.studio.mk.VarResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QvLiuLanKuangTest {

    @After
    fun waitForBackground() = idleBackground()

    /** The module's page keeps the extension's config and cache; a page of another site in the module gets neither. */
    @Test
    fun extensionDataAnswersOnlyTheModulesOwnPage() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val node = EONNode("""{"属性":{"地址":"http://127.0.0.1:9/a.html"}}""")
        val view = QvLiuLanKuang(activity, VarResolver(node, JianRunLei(0, "", null), null))
        // onInit runs in a coroutine on the main dispatcher; the idle() after it lets that work
        // finish, so webView is set when read.
        CoroutineScope(Dispatchers.Main).launch { view.onInit(true) }
        idle()
        val mx = view.webView!!.webData.mWebMx as QvLiuLanKuang.MWebMx

        assertTrue(mx.setConfig("k", "v"))
        mx.setCache("c", "1")
        assertEquals("v", mx.getConfig("k"))
        assertEquals("1", mx.getCache("c"))

        // Only the web view's page changes here; the config and cache entries set above are not
        // touched by the test, yet they now read back empty.
        view.webView!!.loadUrl("http://other.example/b.html") // as after the page posted a form to another site
        assertFalse(mx.setConfig("k", "w"))
        assertFalse(mx.writeStr("f.txt", "w"))
        assertEquals("", mx.getConfig("k"))
        assertEquals("", mx.getCache("c"))
    }
}
