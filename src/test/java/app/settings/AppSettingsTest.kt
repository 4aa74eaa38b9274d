/*
 * Toggles two switch rows of an EdListView through SettingToggleHandler. It then checks the values
 * stored in SetupPrefs, the row values in the list, and the defaults of a freshly built
 * WebConfigItem. Rows are addressed by position: 0 for JavaScript and 1 for the noPicMode row.
 */
package app.settings

import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.SettingToggleHandler
import cn.wellalix.page.web.c.WebConfigItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Switches of the settings list are stored under the keys AppSettings reads and reach new pages. */
@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {

    @Test
    fun settingSwitchesAreStoredAndReachNewPages() {
        val lv = EdListView(RuntimeEnvironment.getApplication())
        lv.add(EdListItem(14, "JavaScript", "true"))
        lv.add(EdListItem(14, App.getString2(R.string.无图模式), "false"))
        // Starts from the opposite states, so each toggle has to change something.
        AppSettings.javascriptEnabled = true
        AppSettings.noPicMode = false
        val toggle = SettingToggleHandler(lv)
        toggle(false, 0)
        toggle(true, 1)

        assertFalse(SetupPrefs.getSetupBoolean("enableJavascript", true))
        assertTrue(SetupPrefs.getSetupBoolean("noPicMode", false))
        assertEquals(listOf("false", "true"), lv.getList().map { it.value })
        // A page built now reads the stored switches: JavaScript is off and no-pic is on.
        val page = WebConfigItem().reloadDefaultSetup()
        assertFalse(page.enableJavascript)
        assertTrue(page.enableNoPic)
    }
}
