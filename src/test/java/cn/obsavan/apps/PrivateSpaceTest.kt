/*
 * Drives private space through MainActivity and answers each password dialog through type. It
 * first sets prefs so no first-run flow or remote host gets in the way, and saves one hidden and
 * one visible bookmark. The first pass rejects a too-short password, then sets one by typing it
 * twice. The second pass relocks, turns fingerprint unlock off, and tries a wrong password, then
 * the right one. The steps must run in this order, because the stored password and
 * PrivateSpace.unlocked carry over from one step to the next.
 */
package cn.obsavan.apps

import android.widget.EditText
import android.view.View
import app.action2.UrlRouter
import app.providers.ProviderInvoker
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.sql.Bookmark
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvBookmark
import cn.obsavan.page.extend.PrivateSpacePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find

/**
 * Private space (the menu's entry, ProviderInvoker 10): the first visit sets a 4-8 digit password (typed twice),
 * later visits ask for it; the page lists the hidden bookmarks only.
 */
@RunWith(RobolectricTestRunner::class)
class PrivateSpaceTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * Fills the latest dialog's td0 field and clicks btn0, then idles so the toast, next dialog or
     * page it leads to is done before the caller asserts.
     */
    private fun type(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.td0).setText(text)
        dialog.findViewById<View>(R.id.btn0).performClick()
        idle()
    }

    @Test
    fun passwordIsSetThenCheckedAndThePageListsHiddenBookmarks() {
        // Keeps the crash guard from looping on the main thread Robolectric drives.
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        // The remote base and the home page point at a local address, so the start reaches no
        // outside host.
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment!!
        Bookmark().apply { name = "Secret"; url = "http://127.0.0.1/s"; type = 2; catalog = 0; hidden = true; save() }
        Bookmark().apply { name = "Open"; url = "http://127.0.0.1/o"; type = 2; catalog = 0; save() }

        ProviderInvoker(10).invoke()
        idle()
        // Two digits are below the 4-8 digit range, so a warning toast shows and no password is
        // stored.
        type("12")
        assertEquals(App.getString2(R.string.隐藏密码须为4到8位数字), ShadowToast.getTextOfLatestToast())
        assertFalse(PrivateSpace.hasPassword())
        // The first entry is the new password and the second its confirmation; after both, the
        // private page opens.
        type("1234")
        type("1234")
        assertTrue(PrivateSpace.checkPassword("1234"))
        assertEquals("m:private-space", main.currentPage!!.PAGE_URL)
        val page = main.currentPage!!.requireView().find(PrivateSpacePage::class.java)!!
        // Only Secret is listed, though Open was saved to the same folder.
        assertEquals(listOf("Secret"), page.bookmarkList.list.map { it.name })

        // Locked again, fingerprint unlock off: a wrong password only warns, the right one opens the page
        PrivateSpace.unlocked = false
        SetupPrefs.putSetupBoolean("私密空间_指纹", false)
        // Opening another page first means the later m:private-space check proves the unlock
        // reopened the page.
        UrlRouter.openInApp("http://127.0.0.1:9/x")
        idle()
        ProviderInvoker(10).invoke()
        idle()
        type("9999")
        assertEquals(App.getString2(R.string.密码错误), ShadowToast.getTextOfLatestToast())
        assertFalse(PrivateSpace.unlocked)
        // A wrong password closes the attempt, so the entry is invoked again for a new dialog.
        ProviderInvoker(10).invoke()
        idle()
        type("1234")
        assertTrue(PrivateSpace.unlocked)
        assertEquals("m:private-space", main.currentPage!!.PAGE_URL)

        // The bookmark list leaves the hidden one out
        val list = FvBookmark(main.requireContext()).apply { loadFolder(0) }
        // Idles before reading, so any loading work on the main looper has run.
        idle()
        assertEquals(listOf("Open"), list.listView.list.map { it.name })
    }
}
