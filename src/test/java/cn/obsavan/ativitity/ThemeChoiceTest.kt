package cn.obsavan.ativitity

import android.os.Looper
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.nr19.jian.`object`.EON
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.theme.fragment.FpHostFragment
import com.blankj.utilcode.util.FileIOUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import themes.DefaultThemeFragment
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThemeChoiceTest {

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }

    private fun install(name: String, eon: EON): Long {
        val src = File(AppData.tmpDir, "$name/").apply { mkdirs() }
        FileIOUtils.writeFileFromString(File(src, "main.eon"), eon.toString())
        var installed: KuoZhanSql? = null
        ExtendUtils.installByType(2, ExtendUtils.scanDirToNode(src.path).toString(), false) { installed = it }
        return installed!!.id
    }

    /**
     * A theme extension set as the theme makes the main screen a theme host for that id; an id
     * whose main.eon has no theme section is dropped and the main screen falls back to the default theme.
     */
    @Test
    fun themeExtensionHostsTheMainScreenAndAnInvalidOneFallsBack() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val theme = install("theme-src", EON().apply { this["类型"] = "主题"; this["名称"] = "皮肤"; this["主题"] = EON().apply { this["搜索页"] = "搜索框靠上" } })
        val broken = install("broken-src", EON().apply { this["类型"] = "主题"; this["名称"] = "坏皮肤" })

        AppSettings.theme = theme.toInt()
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment
        assertTrue(host is FpHostFragment)
        assertEquals(theme, host!!.requireArguments().getLong("id"))

        AppSettings.theme = broken.toInt()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment
        assertTrue(main is DefaultThemeFragment)
        assertEquals(-1, AppSettings.theme)
    }
}
