/*
 * Starts MainActivity with an enabled type-4 KuoZhanSql record and opens a page. It drives the
 * element inspector through the WebView's JavaScript interface named mbrowser: the page is
 * reported as interactive, menu 38 opens the inspector, and a picked element's markup is fed in.
 * The fourth bar button opens the rule editor, which is then completed. The test checks the rule
 * text, the debug view's elementData, the last evaluated script, and adblock/custom.txt in the
 * app's files.
 */
package app.ui2

import android.webkit.WebView
import android.widget.TextView
import app.action2.UrlRouter
import app.fragment.RootFragment
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.MenuRegistry
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.c.WebMx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

/**
 * The element inspector: opened from the menu (审查元素, 38) on a web page, the element the page's
 * script reports as picked is shown, its markup becomes a selector, and the hide rule made from it
 * is applied to the page and kept in the custom rules for the host.
 */
@RunWith(RobolectricTestRunner::class)
class WebDebugViewTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun pickedElementBecomesAHideRuleForTheHost() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        KuoZhanSql().apply { sign = "ADBLOCKZZIIOOADBLOCK"; author = "admin"; type = 4; enable = true }.save()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        UrlRouter.openInApp("http://127.0.0.1:9/news/a.html")
        idle()
        val page = activity.mainFragment!!.currentPage as WebPage
        val web = page.mWeb as WebView
        // The WebView carries an object registered as mbrowser; the test calls its methods
        // directly, in place of the page's script.
        val mx = shadowOf(web).getJavascriptInterface("mbrowser") as WebMx
        mx.readyState("interactive")
        idle()

        MenuRegistry.dispatchMenuAction(38)
        idle()
        val debug = assertNotNull(page.mDebugView).let { page.mDebugView!! }
        val markup = "<div id=\"ad\" class=\"banner\">x</div>"
        // The markup is what a pick reports, and ttElement must show it unchanged.
        mx.m_elemenTools_SelContentChange(0, markup)
        idle()
        assertEquals(markup, debug.frame.findViewById<TextView>(R.id.ttElement).text.toString())

        AppSettings.adBlockEnabled = true
        // Child 3, the fourth button of the bar, opens the rule editor as a RootFragment.
        debug.buttonBar.getChildAt(3).performClick()
        idle()
        val editor = activity.supportFragmentManager.fragments.filterIsInstance<RootFragment>().last()
        val rule = editor.mRoot!!.findViewById<TextView>(R.id.td).text.toString()
        // The rule joins |, the page's address up to host and port, ## and a selector built from
        // tag, id and class. The path /news/a.html is left out.
        assertEquals("|http://127.0.0.1:9##div#ad.banner", rule)
        editor.mView!!.findViewById<android.view.View>(R.id.btnComplete).performClick()
        idle()

        assertTrue(debug.elementData.startsWith(rule))
        // The applied rule reaches the page as a script that uses querySelectorAll.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.orEmpty().contains("querySelectorAll"))
        val custom = File(RuntimeEnvironment.getApplication().filesDir, "adblock/custom.txt")
        assertTrue(custom.readText().contains(rule))
    }
}
