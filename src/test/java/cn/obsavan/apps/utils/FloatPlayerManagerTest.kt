package cn.obsavan.apps.utils

import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import floatwindow.FloatPlayerRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import cn.obsavan.page.VideoPage
import org.robolectric.shadows.ShadowSettings
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

/**
 * The float-video toggle [34] is kept in the setup; `m:fvideo?name=&url=` opens the floating
 * window whose player is given the url under the name; toggling off releases the player.
 */
@RunWith(RobolectricTestRunner::class)
class FloatPlayerManagerTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun toggleAndFloatVideoAddress() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }.get()
        // The float window's own player owner (FrameStateListener) extends kotlin.reflect.full.a_2, and
        // Robolectric loads kotlin.* classes outside its sandbox, so the window here reuses a video
        // page's player, as a page switched to float mode does.
        FloatPlayerManager.floatController = VideoPage.VideoPlayerImpl(activity).dkPlayer
        ShadowSettings.setCanDrawOverlays(true)

        MenuRegistry.dispatchMenuAction(34)
        assertTrue(AppSettings.floatingWindowEnabled)
        assertTrue(SetupPrefs.getSetupBoolean("enShipPingXuanFu", false))

        val url = "http://127.0.0.1:9/v/clip.mp4"
        UrlRouter.openInApp("m:fvideo?name=Clip&url=$url")
        idle()
        val player = FloatPlayerManager.floatController!!
        assertEquals(url, player.nUrl)
        assertEquals("Clip", player.nTitle)
        assertNotNull(FloatPlayerManager.floatContainer)
        assertTrue(FloatPlayerRegistry.get("floatplayer").mState.playing)

        MenuRegistry.dispatchMenuAction(34)
        idle()
        assertFalse(AppSettings.floatingWindowEnabled)
        assertNull(FloatPlayerManager.floatController)
        assertNull(FloatPlayerManager.floatContainer)
    }
}
