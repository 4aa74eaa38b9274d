/*
 * Runs the extension update check against the local store. Two type 4 records share an update URL
 * on that server, one at version 1 and one at version 2. runCheck presses the reload button and
 * idles while checking is true, up to 20 times. The first check must list only the version 1
 * record, with an 更新 button; pressing it and confirming the dialog installs version 2, empties the
 * list and shows the empty text. A second check then finds nothing.
 */
package cn.obsavan.page.extend

import android.view.View
import android.widget.TextView
import app.action2.UrlRouter
import app.settings.SetupPrefs
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.allViews
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.quietStart
import cn.obsavan.mbrowser.R
import cn.obsavan.ativitity.serveStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ExtendUpdateCheckTest {
    @After
    fun waitForBackground() = idleBackground()

    /** 检测更新 lists an extension whose 更新地址 serves a higher version (stubs/store v1/ext), not one at that version; 更新 installs it and the row goes; a second 检测 finds none. */
    @Test
    fun checkListsAHigherVersionAndUpdatesIt() {
        val server = serveStore()
        // Both records point at the store-demo-notes entry, whose served version is 2, as the
        // asserts below show.
        val upUrl = "http://127.0.0.1:${server.address.port}/v1/ext/store-demo-notes"
        quietStart()
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:${server.address.port}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        KuoZhanSql().apply { name = "阅读笔记"; type = 4; sign = "store-demo-notes"; version = 1; this.upUrl = upUrl }.save()
        // This record has the same URL but is already at version 2 and has its own sign; it must
        // not be listed, because the served version is not higher.
        KuoZhanSql().apply { name = "已是新版"; type = 4; sign = "store-demo-same"; version = 2; this.upUrl = upUrl }.save()
        UrlRouter.openLink("m:extend-shop?type=updata", "", false, false, false, false, 0)
        idle()
        val check = allViews(activity.window.decorView).filterIsInstance<ExtendShopView>().single().checkView
        // Clicks reload, idles for at most 20 rounds while check.checking stays true, then idles
        // once more after checking ends.
        val runCheck = {
            check.findViewById<View>(R.id.btnReload).performClick()
            var n = 0
            while (check.checking && n++ < 20) idle()
            idle()
        }

        runCheck()
        assertEquals(listOf("阅读笔记" to "更新"), check.listView.list.map { it.getString("name") to it.getString("button") })
        val row = check.listView.findViewHolderForAdapterPosition(0)!!.itemView
        // The row's message joins the entry's name, the new version 2 and its change note, as the
        // store serves them.
        assertEquals("阅读笔记 2：摘录可导出", row.findViewById<TextView>(R.id.msg).text.toString())
        row.findViewById<View>(R.id.button).performClick()
        var n = 0
        while (ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn0) == null && n++ < 20) idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn0).performClick()
        n = 0
        // n is reset so that the wait for the updated row to leave the list gets its own 20
        // rounds.
        while (check.listView.list.isNotEmpty() && n++ < 20) idle()
        assertEquals(2, LitePal.where("sign=?", "store-demo-notes").findFirst(KuoZhanSql::class.java).version)
        assertEquals(0, check.listView.list.size)
        assertEquals("没有可更新内容", check.emptyView.findViewById<TextView>(R.id.text).text.toString())

        // The second check runs after the update, so the notes record, now at version 2, equals
        // the served version and nothing is listed.
        runCheck()
        server.stop(0)
        assertEquals(0, check.listView.list.size)
        assertEquals("没有可更新内容", check.emptyView.findViewById<TextView>(R.id.text).text.toString())
    }
}
