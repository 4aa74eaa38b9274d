package cn.nr19.browser.core.playback

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Looper
import cn.obsavan.apps.CrashHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import cn.obsavan.ativitity.idle

/**
 * Screen off while the app's media plays starts the playback foreground service (the receiver
 * App registers); silent, it starts nothing. The service goes foreground with the title, a later
 * start only retitles it, and it stops itself once nothing has played for the grace time.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackMonitorTest {

    @Test
    fun screenOffKeepsPlaybackAliveUntilIdle() {
        // App's crash guard would loop on the main thread that Robolectric drives
        CrashHandler.crashHandling.set(true)
        val app = RuntimeEnvironment.getApplication()
        val audio = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)
        val shadowApp = shadowOf(app)
        // App registers the receiver once per process; a test JVM runs many Apps
        if (shadowApp.registeredReceivers.none { it.broadcastReceiver === PlaybackMonitor.screenOffReceiver })
            app.registerReceiver(PlaybackMonitor.screenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertNull(shadowApp.nextStartedService)

        audio.setIsMusicActive(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        val started = shadowApp.nextStartedService
        assertEquals(播放前台服务::class.java.name, started.component!!.className)

        val controller = Robolectric.buildService(播放前台服务::class.java, started).create().startCommand(0, 1)
        val service = controller.get()
        assertTrue(PlaybackMonitor.serviceRunning)
        assertSame(service, 播放前台服务.instance)
        PlaybackMonitor.startPlayback("Clip")
        assertNull(shadowApp.nextStartedService)
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)
            .allNotifications.last()
        assertEquals("Clip", shown.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(shadowOf(service).lastForegroundNotification != null)

        audio.setIsMusicActive(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertNull(shadowApp.nextStoppedService)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45))
        assertEquals(播放前台服务::class.java.name, shadowApp.nextStoppedService.component!!.className)
        controller.destroy()
        assertFalse(PlaybackMonitor.serviceRunning)
        assertNull(播放前台服务.instance)
    }
}
