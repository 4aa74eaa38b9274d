package cn.obsavan.apps

import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.quietStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** AppData.initApp, run by MainActivity's start. */
@RunWith(RobolectricTestRunner::class)
class AppDataTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * A start keeps the search engine the user picked before and creates the config temp folder.
     */
    @Test
    fun startKeepsTheChosenEngineAndCreatesTheConfigTempDir() {
        quietStart()
        AppData.setSearchEngineUrl("http://127.0.0.1:9/s?q=#KEY#")

        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        idleBackground()

        assertEquals("http://127.0.0.1:9/s?q=#KEY#", AppData.searchEngineUrl)
        assertTrue(File(AppData.confTmpDir).isDirectory)
    }
}
