package cn.obsavan.ativitity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.wellalix.page.web.WebPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.junit.After

/** A URL sent to the app in a VIEW intent goes through the router to a web page whose WebView loads it. */
@RunWith(RobolectricTestRunner::class)
class OpenUrlIntentTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun viewIntentUrlIsLoadedInAWebPage() {
        // App's crash guard would loop on the main thread that Robolectric drives (as the start does)
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9") // the update check stays on this machine
        val url = "http://127.0.0.1:9/page.html"
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        val page = activity.mainFragment!!.currentPage as WebPage
        assertEquals(url, shadowOf(page.mWeb as WebView).lastLoadedUrl)
    }

    @Test
    fun webSearchIntentWithoutQueryOpensNothing() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        controller.newIntent(Intent(Intent.ACTION_WEB_SEARCH))
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        assertEquals(1, controller.get().mainFragment!!.tabCount)
    }
}
