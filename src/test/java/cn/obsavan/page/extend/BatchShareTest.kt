/*
 * Robolectric tests for the extension batch manager, reached through m:set-extend-batch. A private
 * install helper writes a minimal main.eon into a temp source folder, installs it through
 * ExtendUtils and returns the stored KuoZhanSql row. The packing test checks two rows through the
 * adapter's check callback and drives the share, save-to-local and export dialogs. It then deletes
 * both records and folders, installs the written .mkzs file and clicks each install dialog. The
 * row test lays out the RecyclerView by hand so that view holders exist, then reads one row's type
 * and tag text.
 */
package cn.obsavan.page.extend

import cn.obsavan.ativitity.quietStart
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.nr19.jian.`object`.EON
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import com.blankj.utilcode.util.FileIOUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.allViews

@RunWith(RobolectricTestRunner::class)
class BatchShareTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * Builds a plugin folder that holds only a main.eon with type, name and author, scans it into
     * a node and installs it as type 2. The result arrives through the callback, and the !! below
     * fails the test if that callback has not run by the time installByType returns.
     */
    private fun install(name: String): KuoZhanSql {
        val src = File(AppData.tmpDir, "$name-src/").apply { mkdirs() }
        FileIOUtils.writeFileFromString(File(src, "main.eon"), EON().apply { this["类型"] = "插件"; this["名称"] = name; this["作者"] = "t" }.toString())
        var installed: KuoZhanSql? = null
        ExtendUtils.installByType(2, ExtendUtils.scanDirToNode(src.path).toString(), false) { installed = it }
        return installed!!
    }

    /**
     * In the batch manager two checked extensions, 打包分享 → 保存到本地 → 确定 write one .mkzs
     * package to the chosen folder; after both are uninstalled, that package installs both again.
     */
    @Test
    fun twoSelectedExtensionsArePackedIntoOnePackageThatInstallsThemAgain() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val a = install("甲插件")
        val b = install("乙插件")

        UrlRouter.openInApp("m:set-extend-batch")
        idle()
        val page = allViews(activity.window.decorView).filterIsInstance<BatchManagerView>().single()
        page.ensureItemsLoaded()
        for (sql in listOf(a, b)) {
            // Checks each row by calling the adapter's onCheckedChange directly, using the index
            // of the row whose id matches the installed record's id; indexOfFirst gives -1 if that
            // row is missing.
            page.listView.nAdapter!!.onCheckedChange!!.invoke(true, page.listView.list.indexOfFirst { it.id == sql.id.toInt() })
        }
        idle()
        page.findViewById<View>(R.id.btnShare).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick() // 保存到本地
        idle()
        // the export dialog: file name, then folder
        val input = ShadowDialog.getLatestDialog()
        val fields = allViews(input.window!!.decorView).filterIsInstance<EditText>()
        val out = Files.createTempDirectory("pack").toFile()
        // Only the folder is set, to a fresh temp directory; the suggested file name is kept and
        // read back below to locate the package.
        fields[1].setText(out.path)
        input.findViewById<View>(R.id.btn0).performClick()
        idle()
        // The package is expected at folder/name.mkzs, where name is whatever the first field
        // held.
        val pack = File(out, fields[0].text.toString() + ".mkzs")
        assertTrue(pack.exists())

        for (sql in listOf(a, b)) {
            // Both the database row and the extension's folder are removed, so the reinstall below
            // cannot reuse either of them.
            LitePal.delete(KuoZhanSql::class.java, sql.id)
            File(AppData.extendsDirOf(sql.id)).deleteRecursively()
        }
        // Installs from the package path with a file: prefix; the empty callback ignores the
        // result, and the installs are confirmed through their dialogs below.
        ExtendUtils.installStr("file:" + pack.path) { }
        // Two rounds, one per packed extension; each round idles, then clicks btn0 on every dialog
        // that is still showing.
        repeat(2) {
            idle()
            // each extension's install dialog: 安装
            ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { d -> d.findViewById<View>(R.id.btn0)?.performClick() }
        }
        idle()
        for (name in listOf("甲插件", "乙插件")) {
            // single() fails if the reinstall left zero rows, or duplicate rows, for a name.
            val again = LitePal.where("name=?", name).find(KuoZhanSql::class.java).single()
            assertTrue(FileIOUtils.readFile2String(File(AppData.extendsDirOf(again.id), "main.eon")).contains(name))
        }
        // Comparing signs shows that the reinstalled records carry the same signs as the
        // originals, even though the original rows were deleted.
        assertEquals(setOf(a.sign, b.sign), LitePal.where("name in (?, ?)", "甲插件", "乙插件").find(KuoZhanSql::class.java).map { it.sign }.toSet())
    }

    /** The batch manager lists the extensions: a row binds its tag (sign, or 默认) and its type line. */
    @Test
    fun rowsShowTagAndType() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        install("丙插件")
        UrlRouter.openInApp("m:set-extend-batch")
        idle()
        val page = allViews(activity.window.decorView).filterIsInstance<BatchManagerView>().single()
        page.ensureItemsLoaded()
        val list = page.listView
        // Measuring at 1080 wide and at most 1920 high, then laying out, makes the RecyclerView
        // create holders, so findViewHolderForAdapterPosition can return the row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val row = list.findViewHolderForAdapterPosition(list.list.indexOfFirst { it.name == "丙插件" })!!.itemView
        // ntMsg must read the localised 插件 type name, which matches the 插件 type the install helper
        // wrote.
        assertEquals(App.getString2(R.string.插件), row.findViewById<android.widget.TextView>(R.id.ntMsg).text.toString())
        assertTrue(row.findViewById<android.widget.TextView>(R.id.tvTag).text.isNotEmpty())
    }
}
