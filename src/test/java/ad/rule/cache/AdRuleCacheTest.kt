package ad.rule.cache

import android.os.Looper
import app.settings.SetupPrefs
import cn.nr19.mbrowser.view.main.pageview.web.c.WebEvent
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.page.web.webview.MWebKt
import com.blankj.utilcode.util.FileIOUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.quietStart

/** With ad blocking on, the app's start loads the custom rule file, and a page's requests that a rule matches are blocked. */
@RunWith(RobolectricTestRunner::class)
class AdRuleCacheTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun customRuleBlocksTheMatchingRequestsOfAPage() {
        CrashHandler.crashHandling.set(true) // Robolectric drives the main looper (as the start does)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9") // the update check stays on this machine
        // ad blocking turned on as AdBlockToggle stores it, and one rule in the custom rule file
        KuoZhanSql().apply { sign = "ADBLOCKZZIIOOADBLOCK"; author = "admin"; type = 4; enable = true }.save()
        val app = RuntimeEnvironment.getApplication()
        FileIOUtils.writeFileFromString(app.filesDir.path + "/adblock/custom.txt", "||ads.example.com^\n")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(50) { if (AdRuleCache.rules.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) } }

        // a page as WebPage.load sets it up; MVueClient.shouldInterceptRequest blocks where onLoadRes says true
        val page = "http://127.0.0.1:9/news.html"
        val web = MWebKt(activity, WebEvent(), "p")
        web.ininConfig(web.config.reloadConfig(page))
        web.loadUrl(page)
        assertTrue(web.onLoadRes("https://img.ads.example.com/banner.js", null))
        assertFalse(web.onLoadRes("http://127.0.0.1:9/app.js", null))
    }

    /** A rule added before any rule list is loaded fails, and requests are still matched afterwards. */
    @Test
    fun ruleAddedBeforeTheListsLoadLeavesMatchingOn() {
        quietStart()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idleBackground()
        AdRuleCache.clearRules()
        try {
            AdRuleCache.addRule("||ads.example.com^")
        } catch (e: IndexOutOfBoundsException) {
        }
        assertNotNull(AdRuleCache.matchRules("https://img.ads.example.com/banner.js"))
    }
}
