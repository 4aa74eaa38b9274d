/*
 * Opens m:test through the router and reads the Compose content through the semantics tree of the
 * single RootForTest view in the window. The first three texts are the buttons and the rest are
 * colour rows. The test invokes the first 添加 node's click action and checks the new first row.
 */
package cn.obsavan.page.fv

import cn.obsavan.ativitity.quietStart
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.allViews

@RunWith(RobolectricTestRunner::class)
class FvTestPageTest {

    @After
    fun waitForBackground() = idleBackground()

    /** `m:test` shows its three buttons over rows of colours; 添加 puts a row with the row count at the top. */
    @Test
    fun testPageShowsRowsAndItsButtonsAct() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

        UrlRouter.openInApp("m:test")
        idle()
        // single() requires exactly one Compose root among all views of the window.
        val owner = allViews(activity.window.decorView).filterIsInstance<RootForTest>().single().semanticsOwner
        // Reads the merged semantics tree, joins each node's text parts into one string and skips
        // nodes that have no text.
        fun texts() = owner.getAllSemanticsNodes(true).mapNotNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }

        assertEquals(listOf("刷新", "添加", "添加"), texts().take(3))
        val rows = texts().drop(3)
        // Every row must read # followed by six upper-case hex digits, and at least one row must
        // exist.
        assertTrue(rows.isNotEmpty() && rows.all { it.matches(Regex("#[0-9A-F]{6}")) })

        // Two nodes read 添加; index 0 takes the first of them, and its OnClick action is invoked
        // directly.
        owner.getAllSemanticsNodes(true).filter { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == "添加" }[0]
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        // Index 3, the first text after the three buttons, now reads 23.
        assertEquals("23", texts()[3])
    }
}
