package cn.obsavan.page

import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import exo.media.MediaSourcePlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import xyz.doikki.videoplayer.player.BaseVideoView
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

/**
 * `m:video/<url>` through the router opens the video page, whose player is handed the address as
 * a media source of the right kind (decoding itself needs a device). The name falls back to the url.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPageTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun routerOpensThePlayerWithTheAddress() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment!!

        for ((url, type) in listOf("http://127.0.0.1:9/v/clip.mp4" to ProgressiveMediaSource::class.java,
                "http://127.0.0.1:9/live/index.m3u8" to HlsMediaSource::class.java,
                "file:///sdcard/Movies/a.mp4" to ProgressiveMediaSource::class.java)) {
            UrlRouter.openInApp("m:video/$url")
            idle()
            val page = main.currentPage as VideoPage
            val player = page.mRoot!!.dkPlayer!!
            assertEquals(url, player.nUrl)
            assertEquals(url, page.mRoot!!.ttName.text.toString())
            assertEquals(url, page.mRoot!!.ttCurPlayUrl.text.toString())
            assertEquals(type, player.mediaSource!!.javaClass)
            // start() handed the source on to the exo player
            val exo = BaseVideoView::class.java.getDeclaredField("mMediaPlayer").apply { isAccessible = true }.get(player)
            assertSame(player.mediaSource, (exo as MediaSourcePlayer).mediaSource)
        }
    }
}
