package cn.obsavan.page.extend

import cn.obsavan.ativitity.quietStart
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.utils.MenuRegistry
import cn.obsavan.ativitity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The E2 rule debugger (menu 43) opens in E2 mode and lists what the rule gives for the text. */
@RunWith(RobolectricTestRunner::class)
class NetRuleViewTest {

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }

    private fun find(v: View): NetRuleView? =
        v as? NetRuleView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    @Test
    fun ruleRunsOnTheTextInE2Mode() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        MenuRegistry.dispatchMenuAction(43)
        idle()
        val view = find(activity.window.decorView) ?: error("no E2 debugger")

        view.setCode("key=abc")
        view.ttRule.text = ".ty(=)"
        view.btnStart.performClick()
        repeat(20) { if (view.listResults.list.isEmpty()) idle() }
        assertEquals(listOf("abc"), view.listResults.list.map { it.name })

        // a js= rule runs with crypto-js (assets js/cryptojs.js) beside it
        view.listResults.clearList()
        view.ttRule.text = "js=CryptoJS.MD5('abc').toString()"
        view.btnStart.performClick()
        repeat(20) { if (view.listResults.list.isEmpty()) idle() }
        assertEquals(listOf("900150983cd24fb0d6963f7d28e17f72"), view.listResults.list.map { it.name })
    }
}
