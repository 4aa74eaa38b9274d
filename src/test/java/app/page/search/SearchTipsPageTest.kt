package app.page.search

import android.view.KeyEvent
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.idleBackground
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTipsPageTest {

    @After
    fun waitForBackground() = idleBackground()

    /** Keys other than Enter reach the field: a delete key removes the character before the cursor. */
    @Test
    fun aDeleteKeyEditsTheKeyword() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben")
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val page = SearchTipsPage().also { it.getView(activity) }

        page.tdKeyword.setText("ab")
        page.tdKeyword.setSelection(2)
        page.tdKeyword.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        page.tdKeyword.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
        assertEquals("a", page.tdKeyword.text.toString())
    }
}
