/*
 * A Robolectric test that wraps an X5PlayView in a WebwebVideoView through bindX5Video and checks
 * the JavaScript sent to the player's WebView through its shadow's lastEvaluatedJavascript. It
 * answers the video-info request by calling the player's listener directly with a 60-second
 * duration. It then holds a finger down, with no up event, while the main looper runs 600 ms of
 * posted work, and checks for the 3.0 speed script.
 */
package cn.wellalix.frame.view

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import cn.obsavan.apps.CrashHandler
import cn.obsavan.page.ivue.X5PlayView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The fullscreen container of the X5 player's video (bindX5Video) drives that player's page. */
@RunWith(RobolectricTestRunner::class)
class WebwebVideoViewTest {

    /** Binding asks the player's page for its video, and a long press then speeds that video up (3.0). */
    @Test
    fun x5VideoGetsTheScriptAndLongPressSpeed() {
        CrashHandler.crashHandling.set(true)
        val player = X5PlayView(RuntimeEnvironment.getApplication())
        val page = shadowOf(player.view as WebView)
        val container = WebwebVideoView(player.context)
        container.bindX5Video(player, View(player.context))
        // The script itself is passed as the assertion message, so a failure shows what was
        // actually sent.
        assertTrue(page.lastEvaluatedJavascript ?: "", (page.lastEvaluatedJavascript ?: "").contains("window.webmx.videoInfo"))

        // This stands in for the page's answer, giving the container a duration before the touch.
        player.videoInfoListener!!.invoke("""{"duration":60,"src":"http://127.0.0.1:9/v.mp4"}""", 0)
        val t = SystemClock.uptimeMillis()
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160f, 200f, 0))
        // idleFor runs every main-looper task due within 600 ms while the finger stays down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("if(videoObj != null) videoObj.playbackRate=3.0", page.lastEvaluatedJavascript)
    }
}
