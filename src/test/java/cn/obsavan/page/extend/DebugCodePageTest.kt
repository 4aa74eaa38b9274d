package cn.obsavan.page.extend

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.utils.MenuRegistry
import cn.obsavan.ativitity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.junit.After
import cn.obsavan.ativitity.idleBackground

/** The Jian debugger (menu 49): the code typed in runs when the run button is pressed and its output is logged. */
@RunWith(RobolectricTestRunner::class)
class DebugCodePageTest {

    @After
    fun waitForBackground() = idleBackground()

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }

    private fun <T> find(v: View?, c: Class<T>): T? =
        if (c.isInstance(v)) c.cast(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c) } }

    @Test
    fun typedCodeRunsAndItsOutputIsLogged() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        MenuRegistry.dispatchMenuAction(49)
        idle()
        val page = find(activity.window.decorView, DebugCodePage::class.java) ?: error("no Jian debugger")

        page.codeEditor.setText("输出(\"你好\" + (1 + 2))")
        page.btn1!!.performClick()
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        val log = find(dialog.dialog?.window?.decorView, ParseLogView::class.java) ?: error("no log view")
        repeat(20) { if (!log.textView.text.contains("你好3")) idle() }
        assertTrue(log.textView.text.toString(), log.textView.text.contains("你好3"))
    }
}
