/*
 * Tests the NetRuleView rule debugger that menu action 43 opens. Both tests reach it through
 * open(), type a rule into ttRule, press btnStart, and idle until listResults has entries. The
 * second test also serves a small page from a local HttpServer. It fills the 地址 row of the
 * NetItemEditer sheet through a RootFragment text editor and checks that the fetched text feeds
 * the rule. It then checks that the sheet reopens with that address.
 */
package cn.obsavan.page.extend

import cn.obsavan.ativitity.quietStart
import android.view.View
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
import android.widget.TextView
import app.fragment.RootFragment
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.NetItemEditer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find

/**
 * The E2 rule debugger (menu 43) opens in E2 mode and lists what the rule gives for the text; 网络 (the read-source
 * settings sheet) fills its rows from the item, and an address typed into 地址 then 完成 reads that page.
 */
@RunWith(RobolectricTestRunner::class)
class NetRuleViewTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * Starts quietly, builds the activity, fires menu action 43 and returns the activity together
     * with the NetRuleView found in its decor view; it fails with a message when no such view is
     * shown.
     */
    private fun open(): Pair<MainActivity, NetRuleView> {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        MenuRegistry.dispatchMenuAction(43)
        idle()
        return activity to (activity.window.decorView.find(NetRuleView::class.java) ?: error("no E2 debugger"))
    }

    @Test
    fun ruleRunsOnTheTextInE2Mode() {
        val (_, view) = open()

        // For the input key=abc, the rule .ty(=) is expected to give the single result abc.
        view.setCode("key=abc")
        view.ttRule.text = ".ty(=)"
        view.btnStart.performClick()
        // Results arrive after idling; this idles at most 20 times and stops once the list has any
        // entry.
        repeat(20) { if (view.listResults.list.isEmpty()) idle() }
        assertEquals(listOf("abc"), view.listResults.list.map { it.name })

        // a js= rule runs with crypto-js (assets js/cryptojs.js) beside it
        view.listResults.clearList()
        // The list was cleared just before, so the wait below sees only this run's output;
        // 900150983cd24fb0d6963f7d28e17f72 is the MD5 of abc.
        view.ttRule.text = "js=CryptoJS.MD5('abc').toString()"
        view.btnStart.performClick()
        repeat(20) { if (view.listResults.list.isEmpty()) idle() }
        assertEquals(listOf("900150983cd24fb0d6963f7d28e17f72"), view.listResults.list.map { it.name })
    }

    @Test
    fun netSettingsReadTheAddressGiven() {
        // Port 0 makes the system pick a free port, which is read back later through
        // server.address.port; every path gets the same small body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = "<p>key=abc</p>".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.write(body); ex.close()
        }
        server.start()
        // The finally block stops the server even when an assertion or lookup fails.
        try {
            val (activity, view) = open()
            view.btnNet.performClick()
            idle()
            // single() fails unless exactly one NetItemEditer fragment is attached.
            val editer = activity.supportFragmentManager.fragments.filterIsInstance<NetItemEditer>().single()
            assertEquals("读源码配置项", editer.mName.text.toString())
            // A fresh item has JSOUP in its first row and empty values in the next six.
            assertEquals(listOf("JSOUP", "", "", "", "", "", ""), (0 until 7).map { editer.listView.getItemAt(it).value })

            // 地址's row opens a text editor; its 完成 writes the row, the sheet's 完成 hands the item back
            editer.listView.scrollToPosition(0)
            idle()
            // Adapter position 1 is the 地址 row; the same index is read back after editing and
            // after reopening.
            editer.listView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            idle()
            val input = activity.supportFragmentManager.fragments.filterIsInstance<RootFragment>().single()
            val url = "http://127.0.0.1:${server.address.port}/"
            // The address is typed into the editor's td field; only its btnComplete writes it into
            // the row.
            input.mRoot.findViewById<TextView>(R.id.td).text = url
            input.mView.findViewById<View>(R.id.btnComplete).performClick()
            idle()
            assertEquals(url, editer.listView.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.value).text.toString())
            editer.mView.findViewById<View>(R.id.btnComplete).performClick()
            // Waits, at most 20 idles, until the page read from the address fills ttText.
            repeat(20) { if (view.ttText.text.isEmpty()) idle() }

            // The rule differs from the plain-text one by a leading .t(), as the fetched text is
            // the served HTML; the expected result is still abc.
            view.ttRule.text = ".t().ty(=)"
            view.btnStart.performClick()
            repeat(20) { if (view.listResults.list.isEmpty()) idle() }
            assertEquals(listOf("abc"), view.listResults.list.map { it.name })

            // the sheet opens again on the item it handed back
            view.btnNet.performClick()
            idle()
            assertEquals(url, activity.supportFragmentManager.fragments.filterIsInstance<NetItemEditer>().single().listView.getItemAt(1).value)
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0)
        }
    }
}
