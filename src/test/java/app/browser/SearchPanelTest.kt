package app.browser

import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.SearchHistorySql
import cn.obsavan.ativitity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

@RunWith(RobolectricTestRunner::class)
class SearchPanelTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * Text typed in the search panel that is no address is sent to the engine: the send button
     * reads 搜索, the current tab opens the engine's address with the keyword put in, the keyword is
     * kept in the search history (once, however often it is searched), and the panel closes.
     */
    @Test
    fun keywordOpensTheEngineAddressAndIsRecorded() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment
            ?: error("no main page")
        AppData.setSearchEngineUrl("http://127.0.0.1:9/s?wd=#KEY#")
        val panel = main.childFragmentManager.fragments.single { it is SearchPanel } as SearchPanel

        repeat(2) {
            main.onPageChanged(main.currentPage)
            idle()
            assertTrue(panel.isVisible)
            panel.tdKeyword.setText("猫 图片")
            assertEquals("搜索", panel.btnSend.text.toString())
            panel.btnSend.performClick()
            idle()
        }

        assertTrue(!panel.isVisible)
        assertEquals(1, main.tabCount)
        assertEquals("http://127.0.0.1:9/s?wd=猫 图片", main.currentPage?.PAGE_URL)
        val history = LitePal.where("value=?", "猫 图片").find(SearchHistorySql::class.java)
        assertEquals(1, history.size)
    }
}
