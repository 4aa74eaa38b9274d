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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle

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
}
