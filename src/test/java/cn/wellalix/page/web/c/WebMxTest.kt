package cn.wellalix.page.web.c

import android.webkit.WebView
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.data.PageState
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.page.web.webview.MWebKt
import cn.wellalix.page.web.WebPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

/**
 * The page's script reaches the app through the bridge the web view registers: it reports the
 * document state, looks up the page's recorded requests by wildcard, and opens a link in the app.
 */
@RunWith(RobolectricTestRunner::class)
class WebMxTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun pageScriptCallsReachTheApp() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        UrlRouter.openInApp("http://127.0.0.1:9/v.html")
        idle()
        val main = activity.mainFragment!!
        val web = (main.currentPage as WebPage).mWeb as MWebKt
        val mx = shadowOf(web as WebView).getJavascriptInterface("via") as WebMx

        web.webData.progress = 80
        mx.readyState("complete")
        idle()
        assertEquals(PageState.complete, web.webData.state)

        web.onLoadRes("http://127.0.0.1:9/media/a.m3u8", null)
        assertEquals("http://127.0.0.1:9/media/a.m3u8", mx.getweblog("*.m3u8"))

        mx.openUrl("http://127.0.0.1:9/next.html")
        idle()
        assertEquals("http://127.0.0.1:9/next.html", main.currentPage?.PAGE_URL)
    }
}
