package cn.obsavan.page

import android.view.View
import app.action2.UrlRouter
import app.editor.CodeFileView
import app.editor.ExtendEditView
import app.editor.JianEditorView
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import com.blankj.utilcode.util.FileIOUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.widget.EditText
import cn.nr19.jian.`object`.EON
import cn.obsavan.page.mso.MsoPage
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.quietStart
import java.io.File

/**
 * `qr:<id>?file=` opens the extension in the studio on that file; switching files from the tree
 * saves the outgoing edit to its file, saving main.eon writes the name back to the record, and a
 * .jian file opens in the diagram editor and keeps its code when switched to the code editor.
 */
@RunWith(RobolectricTestRunner::class)
class ExtendStudioTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun editsAreSavedToTheFileAndTheRecord() {
        CrashHandler.crashHandling.set(true)
        SetupPrefs.putSetupBoolean("firstOpen", false)
        SetupPrefs.putSetupBoolean("securetips", false)
        SetupPrefs.putSetupString("remoteBase", "http://127.0.0.1:9")
        SetupPrefs.putSetupInt(com.blankj.utilcode.util.AppUtils.getAppVersionCode(), "banben") // no first-run install (it resets the home and engine)
        AppSettings.homeUrl = "http://127.0.0.1:9/"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val sql = KuoZhanSql().apply { name = "旧名"; author = "me" }.also { it.save() }
        val dir = AppData.extendsDirOf(sql.id)
        FileIOUtils.writeFileFromString(dir + "a.js", "var a = 1")

        UrlRouter.openInApp("qr:${sql.id}?file=a.js")
        idle()
        val studio = activity.mainFragment!!.currentPage as ExtendStudio
        assertEquals("qr:${sql.id}?file=a.js", studio.PAGE_URL)
        val code = studio.contentFrame.getChildAt(0) as CodeFileView
        assertEquals("var a = 1", code.editor.text)
        code.editor.setText("var a = 2")

        studio.showFileContextMenu(false, TreeListItem().apply { type = 1; path = dir + "main.eon" }, 0)
        idle()
        assertEquals("var a = 2", FileIOUtils.readFile2String(dir + "a.js"))
        val eon = studio.contentFrame.getChildAt(0) as ExtendEditView
        eon.vConf.listView.getList().first { it.sign == "名称" }.value = "新名"
        studio.mRoot.findViewById<View>(R.id.btnSave).performClick()

        assertEquals("新名", LitePal.find(KuoZhanSql::class.java, sql.id).name)
        assertTrue(FileIOUtils.readFile2String(dir + "main.eon").contains("新名"))

        FileIOUtils.writeFileFromString(dir + "b.jian", "输出(\"x\")")
        studio.showFileContextMenu(false, TreeListItem().apply { type = 1; path = dir + "b.jian" }, 0)
        idle()
        assertTrue(studio.contentFrame.getChildAt(0) is JianEditorView)
        studio.mRoot.findViewById<View>(R.id.btnJianEditMode).performClick()
        idle()
        // leaving the diagram saves the code it shows (its own spacing aside)
        assertEquals("输出(\"x\")", (studio.contentFrame.getChildAt(0) as CodeFileView).editor.text.replace(" ", "").trim())
    }

    /** Deleting the file open in the editor keeps it deleted: opening another file doesn't write it back. */
    @Test
    fun deletingTheOpenFileKeepsItDeleted() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val sql = KuoZhanSql().apply { name = "工具"; author = "me" }.also { it.save() }
        val dir = AppData.extendsDirOf(sql.id)
        FileIOUtils.writeFileFromString(dir + "a.js", "var a = 1")

        UrlRouter.openInApp("qr:${sql.id}?file=a.js")
        idle()
        val studio = activity.mainFragment!!.currentPage as ExtendStudio
        val i = studio.listFile.list.indexOfFirst { it.path.endsWith("/a.js") }
        studio.deleteFileCallback(i, studio.listFile.list[i], 0)
        idle()
        studio.showFileContextMenu(false, TreeListItem().apply { type = 1; path = dir + "main.eon" }, 0)
        idle()
        assertFalse(File(dir + "a.js").exists())
    }

    /** 运行 on a search engine's main.eon asks for a keyword and opens the engine's search page with it. */
    @Test
    fun runOnASearchEngineOpensItsSearchPage() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val sql = KuoZhanSql().apply { name = "我的搜索"; author = "me" }.also { it.save() }
        val dir = AppData.extendsDirOf(sql.id)
        FileIOUtils.writeFileFromString(dir + "main.eon", EON().apply { this["类型"] = "搜索引擎"; this["名称"] = "我的搜索" }.toString())

        UrlRouter.openInApp("qr:${sql.id}?file=main.eon")
        idle()
        val studio = activity.mainFragment!!.currentPage as ExtendStudio
        studio.mRoot.findViewById<View>(R.id.btnRun).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.td0).setText("cat")
        dialog.findViewById<View>(R.id.btn0).performClick()
        idle()
        val page = activity.mainFragment!!.currentPage as MsoPage
        assertEquals("so:${sql.id}/cat", page.PAGE_URL)
    }
}
