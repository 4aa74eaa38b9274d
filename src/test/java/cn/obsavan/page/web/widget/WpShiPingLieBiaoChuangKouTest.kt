package cn.obsavan.page.web.widget

import android.view.View
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.utils.FloatPlayerManager
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import cn.obsavan.page.VideoPage
import cn.obsavan.page.ivue.listview.ListView
import cn.wellalix.page.web.WebPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

/**
 * Video resources the page's engine reports (WebKt.onLoadRes) are listed by the page's
 * "showVidoes" sign, once each; a row's play button opens the video page and its float button
 * plays the address in the floating window, as does a sniffed video while floating video is on.
 */
@RunWith(RobolectricTestRunner::class)
class WpShiPingLieBiaoChuangKouTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun sniffedVideosArePlayedAndFloated() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }.get()
        val main = activity.mainFragment!!
        val page = main.currentPage as WebPage
        val video = "http://127.0.0.1:9/v/clip.mp4"
        page.mWeb!!.onLoadRes(video, null)
        page.mWeb!!.onLoadRes("http://127.0.0.1:9/a.js", null)
        page.mWeb!!.onLoadRes(video, null)

        fun openRow(): View {
            page.sendSign("showVidoes")
            idle()
            val dialog = activity.supportFragmentManager.fragments.last { it is WpShiPingLieBiaoChuangKou } as WpShiPingLieBiaoChuangKou
            val list = dialog.mFrame!!.getChildAt(0) as ListView
            assertEquals(1, list.adapter!!.itemCount)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, 1920)
            return list.findViewHolderForAdapterPosition(0)!!.itemView
        }

        openRow().findViewById<View>(R.id.btnPlay).performClick()
        idle()
        assertEquals(video, ((main.currentPage as VideoPage).mRoot!!.dkPlayer!!.nUrl))

        // the float window's own player owner extends kotlin.reflect.full.a_2, which Robolectric loads
        // outside its sandbox: the window reuses a video page's player here
        FloatPlayerManager.floatController = VideoPage.VideoPlayerImpl(activity).dkPlayer
        ShadowSettings.setCanDrawOverlays(true)
        UrlRouter.openInApp("m:home")
        idle()
        openRow().findViewById<View>(R.id.btnFloat).performClick()
        idle()
        assertEquals(video, FloatPlayerManager.floatController!!.nUrl)

        // with floating video on, a sniffed video goes straight to the floating window with the page's headers
        AppSettings.floatingWindowEnabled = true
        FloatPlayerManager.floatController = VideoPage.VideoPlayerImpl(activity).dkPlayer
        val sniffed = "http://127.0.0.1:9/v/next.mp4"
        page.mWeb!!.onLoadRes(sniffed, mapOf("Referer" to "http://127.0.0.1:9/"))
        idle()
        assertEquals(sniffed, FloatPlayerManager.floatController!!.nUrl)
        assertEquals("http://127.0.0.1:9/", FloatPlayerManager.floatController!!.headers["Referer"])
        AppSettings.floatingWindowEnabled = false
    }
}
