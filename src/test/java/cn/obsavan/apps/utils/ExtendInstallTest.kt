package cn.obsavan.apps.utils

import cn.obsavan.ativitity.quietStart
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.nr19.jian.`object`.EON
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import com.blankj.utilcode.util.FileIOUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.allViews

@RunWith(RobolectricTestRunner::class)
class ExtendInstallTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * A plugin's share code (the file token copyExtensionToken makes of its folder) installs through
     * the install dialog into the database and the extensions folder;
     * the manager lists it on its tools tab, and its menu disables it and then uninstalls it (row and files); the
     * .mkz package the export path wrote before installs it again.
     */
    @Test
    fun shareCodeInstallsAndPackageRoundTrips() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

        val src = File(AppData.tmpDir, "src-ext/").apply { mkdirs() }
        val main = EON().apply { this["类型"] = "插件"; this["名称"] = "测插件"; this["作者"] = "t"; this["版本"] = 3 }
        FileIOUtils.writeFileFromString(File(src, "main.eon"), main.toString())
        val code = ExtendUtils.scanDirToNode(src.path).toString()

        var installed: KuoZhanSql? = null
        ExtendUtils.installStr(code) { installed = it }
        idle()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn0).performClick()
        idle()

        val sql = LitePal.where("name=?", "测插件").find(KuoZhanSql::class.java).single()
        assertEquals(sql.id, installed!!.id)
        assertEquals(4, sql.type)
        assertEquals(3, sql.version)
        assertTrue(File(AppData.extendsDirOf(sql.id), "main.eon").exists())

        // the package the export path writes (.mkz, without the data folder)
        val mkz = ExtendUtils.packExtension(sql, "测插件.mkz", AppData.tmpDir + "out/", false)

        // the extension manager lists it on the tools tab; its menu disables it, then uninstalls it
        val fv = FvExtend(activity)
        activity.setContentView(fv)
        fv.refreshPages()
        fv.selectPageByType(10)
        idle()
        val lv = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
            .let { root -> allViews(root).filterIsInstance<ListView>().first { l -> l.list.any { it.id == sql.id.toInt() } } }
        val index = lv.list.indexOfFirst { it.id == sql.id.toInt() }
        // the list is laid out; 添加 opens the manager's menu (创建, 安装, ...) with its rows shown
        assertTrue(lv.height > 0)
        fv.getAddButton().performClick()
        idle()
        val addMenu = allViews(ShadowDialog.getLatestDialog().window!!.decorView as android.view.ViewGroup).filterIsInstance<EdListView>().single()
        assertTrue(allViews(addMenu).filterIsInstance<android.widget.TextView>().any { it.height > 0 && it.text == App.getString2(R.string.安装) })
        ShadowDialog.getLatestDialog().dismiss()
        fun menu(): EdListView {
            fv.onItemLongClick(0f, 0f, lv, index)
            idle()
            return allViews(ShadowDialog.getLatestDialog().window!!.decorView as android.view.ViewGroup).filterIsInstance<EdListView>().single()
        }
        menu().let { m -> m.nAdapter!!.checkedCallback!!.invoke(false, m.getList().indexOfFirst { it.name == App.getString2(R.string.启用) }) }
        assertTrue(!LitePal.find(KuoZhanSql::class.java, sql.id).enable)
        menu().let { m -> m.nAdapter!!.getOnItemClickListener()!!.onItemClick(m.nAdapter!!, m, m.getList().indexOfFirst { it.name == App.getString2(R.string.删除) }) }
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(null, LitePal.find(KuoZhanSql::class.java, sql.id))
        assertTrue(!File(AppData.extendsDirOf(sql.id)).exists())

        ExtendUtils.installStr("file:" + mkz.path) { installed = it }
        idle()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn0).performClick()
        idle()
        val again = LitePal.where("name=?", "测插件").find(KuoZhanSql::class.java).single()
        assertEquals(sql.sign, again.sign)
        assertTrue(File(AppData.extendsDirOf(again.id), "main.eon").exists())
    }

    /** An extension packed for a newer kernel is refused with the upgrade notice and nothing is installed. */
    @Test
    fun newerKernelIsRefused() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val src = File(AppData.tmpDir, "new-ext/").apply { mkdirs() }
        FileIOUtils.writeFileFromString(File(src, "main.eon"),
            EON().apply { this["类型"] = "插件"; this["名称"] = "新插件"; this["内核"] = ExtendUtils.kernelVersion + 1 }.toString())

        ExtendUtils.installStr(ExtendUtils.scanDirToNode(src.path).toString()) { error("installed") }
        idle()

        assertTrue(shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).message.toString().contains("新插件"))
        assertEquals(0, LitePal.where("name=?", "新插件").count(KuoZhanSql::class.java))
    }

    /** An address the server answers with 404 shows the error, not the error page read as an extension. */
    @Test
    fun missingAddressShowsTheServerError() {
        quietStart()
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val page = "<html><body>Not Found</body></html>".toByteArray()
        val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> ex.sendResponseHeaders(404, page.size.toLong()); ex.responseBody.write(page); ex.close() }
            start()
        }
        try {
            ExtendUtils.installStr("http://127.0.0.1:${server.address.port}/ext.eon") { error("installed") }
            idleBackground()
        } finally {
            server.stop(0)
        }
        val shown = allViews(ShadowDialog.getLatestDialog().window!!.decorView)
            .mapNotNull { (it as? android.widget.TextView)?.text?.toString() }
        assertTrue(shown.toString(), shown.any { it.contains("404") })
    }
}

