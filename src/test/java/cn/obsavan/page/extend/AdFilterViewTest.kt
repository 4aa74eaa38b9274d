/*
 * Runs the ad-filter screens inside a started MainActivity under Robolectric and checks what each
 * user action leaves in settings, in the list and in the rule file. Each test calls quietStart,
 * builds the activity, then opens a screen: AdFilterView for the rule-set list, or AdFilterPage
 * for the custom rule file. It acts through the dialogs those screens show, calling idle after
 * every step so posted work and new dialogs exist before the next lookup. After each test,
 * idleBackground runs.
 */
package cn.obsavan.page.extend

import android.view.View
import android.widget.EditText
import ad.rule.cache.AdRuleCache
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.AdSql
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.ativitity.quietStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find
import cn.obsavan.ativitity.byText

/** 广告过滤: 禁用 on the custom rule row is kept; the rule file editor's menu button shows and adds a rule to the file. */
@RunWith(RobolectricTestRunner::class)
class AdFilterViewTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun customRulesOffIsKept() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val page = AdFilterView(activity)
        idle()
        val list = page.listView
        // Rows are picked by sign: "0" is the custom rule row, while a saved AdSql row is found by
        // its id as text.
        val i = list.getList().indexOfFirst { it.sign == "0" }
        // Calls the adapter's listener directly instead of clicking a laid-out row, so no measure
        // or layout pass is needed.
        list.nAdapter!!.getOnItemClickListener()!!.onItemClick(list.nAdapter!!, list, i)
        idle()
        var row = ShadowDialog.getLatestDialog().window!!.decorView.byText("禁用")!!
        // byText can return a label inside the row; climbing parents reaches the first clickable
        // view, which handles the tap.
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        idle()
        assertFalse(AppSettings.userAdEnabled)
        // The default of true makes this fail unless "enuserad" was actually written as false.
        assertEquals(false, SetupPrefs.getSetupBoolean("enuserad", true))
    }

    /**
     * Looks only in the newest dialog, so it must be called after the dialog holding the label has
     * opened.
     */
    private fun tap(t: String) {
        var row = ShadowDialog.getLatestDialog().window!!.decorView.byText(t)!!
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        idle()
    }

    @Test
    fun ruleFileMenuAddsRule() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        // A single item with sign "0", the same sign as the custom rule row, so the page shows the
        // file at AdRuleCache.customFilePath.
        val page = AdFilterPage(activity).apply { loadParams(arrayListOf(OItem("", "0"))) }
        idle()
        assertTrue((page.btn1 as android.widget.ImageView).drawable != null) // the head's menu button has its image (f_lp_a's headBtn1)
        page.btn1!!.performClick()
        idle()
        tap(cn.obsavan.apps.App.getString2(cn.obsavan.mbrowser.R.string.添加规则))
        ShadowDialog.getLatestDialog().window!!.decorView.find(EditText::class.java)!!.setText("||ads.example^")
        tap(cn.obsavan.apps.App.getString2(cn.obsavan.mbrowser.R.string.确定))
        // The rule must reach both the shown list, as its last entry, and the file on disk.
        assertEquals("||ads.example^", page.listView.list.last().name)
        assertTrue(java.io.File(AdRuleCache.customFilePath).readText().contains("||ads.example^"))
    }

    @Test
    fun deletedRuleSetLeavesTheList() {
        quietStart()
        // Saved before the view is built, so its row is in the list the view reads.
        val ad = AdSql().apply { name = "rules.txt"; sign = "s1"; upurl = "http://127.0.0.1:9/rules.txt"; save() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val page = AdFilterView(activity)
        idle()
        val list = page.listView
        val i = list.getList().indexOfFirst { it.sign == ad.id.toString() }
        list.nAdapter!!.getOnItemClickListener()!!.onItemClick(list.nAdapter!!, list, i)
        idle()
        tap(cn.obsavan.apps.App.getString2(cn.obsavan.mbrowser.R.string.删除))
        tap(cn.obsavan.apps.App.getString2(cn.obsavan.mbrowser.R.string.确定))
        assertTrue(list.getList().none { it.sign == ad.id.toString() })
    }
}
