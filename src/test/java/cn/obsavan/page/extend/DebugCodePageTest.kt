/*
 * Sets prefs so that MainActivity starts without first-run steps, then dispatches menu action 49
 * to open the DebugCodePage. It types Jian code into the editor, presses btn1 and looks for 你好3 in
 * the ParseLogView shown by the newest DialogFragment.
 */
package cn.obsavan.page.extend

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
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find

/** The Jian debugger (menu 49): the code typed in runs when the run button is pressed and its output is logged. */
@RunWith(RobolectricTestRunner::class)
class DebugCodePageTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun typedCodeRunsAndItsOutputIsLogged() {
        // Sets crashHandling, clears the first-open and secure-tips flags, and points remoteBase
        // and, below, the home URL at a localhost port-9 address.
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        MenuRegistry.dispatchMenuAction(49)
        idle()
        val page = activity.window.decorView.find(DebugCodePage::class.java) ?: error("no Jian debugger")

        // The expected output is 你好 joined with the value of 1 + 2, which is evaluated inside the
        // parentheses first, giving 你好3.
        page.codeEditor.setText("输出(\"你好\" + (1 + 2))")
        page.btn1!!.performClick()
        idle()
        // last() takes the most recently added DialogFragment, which is the log opened by the run.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        val log = dialog.dialog?.window?.decorView?.find(ParseLogView::class.java) ?: error("no log view")
        // The output can arrive after further queued work, so the test idles up to 20 more times
        // until the text appears; the assert message then prints the whole log.
        repeat(20) { if (!log.textView.text.contains("你好3")) idle() }
        assertTrue(log.textView.text.toString(), log.textView.text.contains("你好3"))
    }
}
