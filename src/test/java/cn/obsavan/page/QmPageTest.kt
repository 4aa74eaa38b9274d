package cn.obsavan.page

import cn.obsavan.ativitity.quietStart
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.nr19.jian.`object`.EON
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.extend.LogView
import app.reader.web.ReaderView
import android.webkit.WebView
import com.blankj.utilcode.util.FileIOUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.find

@RunWith(RobolectricTestRunner::class)
class QmPageTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * An installed light app opens from its "qm:<id>" address: the router builds a QmPage for the
     * home file its main.eon names, and the page runs that Jian file and logs the result.
     */
    @Test
    fun qmAddressRunsTheHomeFile() {
        quietStart()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment!!

        val src = File(AppData.tmpDir, "qm-src/").apply { mkdirs() }
        FileIOUtils.writeFileFromString(File(src, "main.eon"),
            EON().apply { this["类型"] = "轻站"; this["名称"] = "算术"; this["轻站"] = EON().apply { this["主页"] = "view/a.jian" } }.toString())
        var installed: KuoZhanSql? = null
        ExtendUtils.installByType(2, ExtendUtils.scanDirToNode(src.path).toString(), false) { installed = it }
        val id = installed!!.id
        // a share code carries only .eon/.mk files; the script file is written as the editor saves it
        FileIOUtils.writeFileFromString(AppData.extendsDirOf(id) + "view/a.jian", "变量 a = 20\n返回 a * 2 + 2")

        UrlRouter.openLink("qm:$id", "", false, false, false, false, 0)
        idle()

        val page = main.currentPage as QmPage
        assertEquals("qm:$id/view/a.jian", page.PAGE_URL)
        val log = page.mroot ?: page.requireView()
        val text = (log as LogView).text.toString()
        assertTrue(text, text.contains("结果:42"))
    }

    /**
     * A light app page made of an H5阅读框 module loads the bundled reader template (assets reader/index.html)
     * with the module's head and body in it, and hands the loaded title and text to the page's upContent().
     */
    @Test
    fun h5ReaderPageFillsTheTemplateAndShowsItsContent() {
        quietStart()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }.mainFragment!!
        val src = File(AppData.tmpDir, "reader-src/").apply { mkdirs() }
        FileIOUtils.writeFileFromString(File(src, "main.eon"),
            EON().apply { this["类型"] = "轻站"; this["名称"] = "阅读"; this["轻站"] = EON().apply { this["主页"] = "a.mk" } }.toString())
        var installed: KuoZhanSql? = null
        ExtendUtils.installByType(2, ExtendUtils.scanDirToNode(src.path).toString(), false) { installed = it }
        val id = installed!!.id
        FileIOUtils.writeFileFromString(AppData.extendsDirOf(id) + "a.mk",
            "{类型:\"H5阅读框\",属性:{head:\"<style>p{}</style>\",body:\"<p>页脚</p>\"},数据:[标题:\"第一章\",正文:\"<p>正文</p>\"]}")

        UrlRouter.openLink("qm:$id", "", false, false, false, false, 0)
        idle()

        val reader = (main.currentPage as QmPage).requireView().find(ReaderView::class.java) ?: error("no reader")
        val web = shadowOf(reader.mWeb as WebView)
        val html = web.lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<style>p{}</style>") && html.contains("<p>页脚</p>") && html.contains("reader.getContent()"))
        assertEquals("<h3>第一章</h3><p>正文</p>", reader.strContent)
        assertEquals("upContent()", web.lastEvaluatedJavascript)
    }
}
