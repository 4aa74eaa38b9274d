/*
 * Boots MainActivity with the first-run prompts off and a local home address, then checks the
 * plugin manager and PluginLogger. The first test writes a main.eon that names a background
 * script, installs the folder, and writes the script into the installed plugin's folder. It then
 * reloads the notifier and opens a page, so the script's 页面创建完毕 handler runs. Disabling and saving
 * the record, then reloading, must leave notifier.plugins empty. The second test checks that two
 * logged errors end up in one dialog.
 */
package app.task

import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.nr19.jian.`object`.EON
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.ativitity.MainActivity
import com.blankj.utilcode.util.FileIOUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.quietStart
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PluginEventTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * An enabled plugin's background script is started by the plugin manager and its event
     * handler runs when a page is created; a disabled plugin is not started.
     */
    @Test
    fun pluginHandlesThePageCreatedEvent() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        // Cleared so the loop below can tell when start-up has written it again.
        SetupPrefs.putSetupString("checkBookmarkSync", "")
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // the start-up reload (AppData.initApp, off the main thread) is over once it stamps checkBookmarkSync
        repeat(40) { if (SetupPrefs.getSetupString("checkBookmarkSync", "").isEmpty()) idle() }

        val src = File(AppData.tmpDir, "plugin-src/").apply { mkdirs() }
        FileIOUtils.writeFileFromString(File(src, "main.eon"),
            EON().apply { this["类型"] = "插件"; this["名称"] = "计页"; this["插件"] = EON().apply { this["后台常驻脚本"] = "a.jian" } }.toString())
        var installed: KuoZhanSql? = null
        // The callback hands back the saved record. Its id names both the plugin's folder and its
        // key in notifier.plugins.
        ExtendUtils.installByType(2, ExtendUtils.scanDirToNode(src.path).toString(), false) { installed = it }
        val id = installed!!.id
        FileIOUtils.writeFileFromString(AppData.extendsDirOf(id) + "a.jian", "变量 n = 0\n事件 页面创建完毕(页面){ n = n + 1 }")
        val notifier = App.getSettings().notifier
        // reload starts the enabled plugins; idle lets that finish before plugins is read.
        notifier.reload()
        idle()
        val plugin = notifier.plugins[id] ?: error("plugin not started")

        // Opening a page raises 页面创建完毕 once, so n goes from 0 to 1.
        UrlRouter.openLink("http://127.0.0.1:9/a.html", "", false, false, false, false, 0)
        idle()
        assertEquals(1, plugin.getVar("n"))

        installed!!.enable = false
        // Saved before reload, so the reload sees the disabled record.
        installed!!.save()
        notifier.reload()
        idle()
        assertTrue(notifier.plugins.isEmpty())
    }

    /** Two errors of a plugin show in one dialog that holds both, not in a dialog each. */
    @Test
    fun pluginErrorsGatherInOneDialog() {
        quietStart()
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val logger = PluginLogger(App.getSettings().notifier, KuoZhanSql().apply { name = "计页" })
        logger.onError("一")
        logger.onError("二")
        idle()
        // Only AlertDialogs that are still showing count, and exactly one must hold both texts.
        val shown = ShadowDialog.getShownDialogs().filter { it is android.app.AlertDialog && it.isShowing }
        assertEquals(1, shown.size)
        val text = shown[0].findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(text, text.contains("一") && text.contains("二"))
    }
}
