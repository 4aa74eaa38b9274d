/*
 * Drives MainActivity's first start under Robolectric against a local HttpServer. The server
 * answers /v1/checkin with a version one above the installed one and counts each request it
 * receives. The first start must record the version in banben, install the default home items and
 * UA rows, and reset the home URL. It must also make exactly one check, which offers nothing
 * because that version is marked as skipped. Once the skip is cleared, a second checkUpdate must
 * show the offer dialog.
 */
package cn.obsavan.factory

import android.os.Looper
import androidx.activity.ComponentDialog
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.ativitity.MainActivity
import com.blankj.utilcode.util.AppUtils
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import cn.obsavan.ativitity.idleBackground

/** First run install, then the update check against the "remoteBase" server (here on 127.0.0.1). */
@RunWith(RobolectricTestRunner::class)
class VersionFactoryTest {
    @After
    fun waitForBackground() = idleBackground()

    /**
     * Port 0 lets the system pick a free port, and remoteBase is later built from
     * server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Counts checkin requests: the test expects 1 after the first start and 2 after the manual
     * check.
     */
    private val hits = AtomicInteger()

    @After
    fun stop() = server.stop(0)

    /**
     * Takes at most 300 rounds, each advancing the main looper 100 ms and sleeping 50 ms so
     * background threads can post back. It returns as soon as done is true; if done never becomes
     * true it returns silently and the asserts that follow fail.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(300) { if (done()) return; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
    }

    /**
     * Only a showing ComponentDialog counts as an offer; no dialog, or a dialog of another type,
     * gives false.
     */
    private fun offered() = (ShadowDialog.getLatestDialog() as? ComponentDialog)?.isShowing == true

    @Test
    fun firstRunInstallsDefaultsAndANewerVersionIsOfferedUnlessSkipped() {
        // An installed build has a version code (the manifest here gives none)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply { versionCode = 50; longVersionCode = 50 }
        // With version code 50 set on the line above, newer is one above what AppUtils reports,
        // for example 51.
        val newer = AppUtils.getAppVersionCode() + 1
        server.createContext("/v1/checkin") { ex ->
            hits.incrementAndGet()
            val body = "{\"version\":$newer,\"text\":\"fixes</br>\"}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.write(body); ex.close()
        }
        server.start()
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:${server.address.port}/")
        // Marks the offered version as skipped, so the start-up check must not show a dialog.
        SetupPrefs.putSetupInt(newer, "跳过更新")
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        Robolectric.buildActivity(MainActivity::class.java).setup()

        // First run (no "banben" yet; the activity's start runs initialize()): home items, the UA table,
        // then the start-up check (skipped version: no offer)
        idleUntil { SetupPrefs.getSetupString("updateTime", "").isNotEmpty() }
        assertEquals(AppUtils.getAppVersionCode(), SetupPrefs.getSetupInt(0, "banben"))
        assertEquals(listOf("m:extend-list", "m:bookmark", "m:history"), LitePal.findAll(HomeItemSql::class.java).map { it.url })
        assertTrue(LitePal.where("name=?", "PC(win)").count(UaSql::class.java) == 1)
        assertEquals("m:home", AppSettings.homeUrl)
        assertEquals(1, hits.get())
        // Ten more 100 ms steps give a wrongly shown dialog time to appear before the check that
        // none is showing.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertTrue(!offered())

        // The same version, no longer skipped, is offered
        SetupPrefs.putSetupInt(0, "跳过更新")
        // Runs on a plain thread, while idleUntil drives the main looper so that the dialog can be
        // shown.
        Thread { VersionFactory().checkUpdate(false) }.start()
        idleUntil { offered() }
        assertEquals(2, hits.get())
        assertTrue(offered())
    }
}
