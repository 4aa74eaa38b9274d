/*
 * Follows one swipe-up setting from the nav editor to the running theme. A theme extension is
 * installed with main.eon, a 导航 bottom bar nav.mk holding a single 按钮, and a 手势导航 module touch.mk.
 * The studio then opens nav.mk, points the button's 上滑展示模块 row at touch.mk through two dialogs and
 * saves the file. A MainActivity built with that theme must hold a hidden QvTouchNav bound to the
 * bar's button, shown during a drag up and hidden on release.
 */
package cn.obsavan.extend.studio.mk

import cn.obsavan.ativitity.quietStart
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.obsavan.apps.AppData
import cn.obsavan.apps.CrashHandler
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.extend.studio.mk._theme.nav.NavButtonView
import cn.obsavan.extend.studio.mk._theme.nav.NavView
import cn.obsavan.extend.studio.mk._theme.nav.QvNav
import cn.obsavan.extend.studio.mk._theme.touchNav.QvTouchNav
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import com.blankj.utilcode.util.FileIOUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File
import org.junit.After
import cn.obsavan.ativitity.idleBackground
import cn.obsavan.ativitity.idle
import cn.obsavan.ativitity.allViews

@RunWith(RobolectricTestRunner::class)
class NavSwipeUpTest {

    @After
    fun waitForBackground() = idleBackground()

    /**
     * In the nav editor the 上滑展示模块 row picks a 手势导航 module (.mk) for a button; a theme whose
     * bottom bar is that nav opens the module's panel when the button is swiped up, and closes it on release.
     */
    @Test
    fun swipeUpModulePickedInTheEditorOpensItsPanel() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
        val src = File(AppData.tmpDir, "nav-theme/").apply { mkdirs() }
        FileIOUtils.writeFileFromString(File(src, "main.eon"), EON().apply {
            this["类型"] = "主题"; this["名称"] = "导航皮肤"; this["主题"] = EON().apply { this["底栏"] = "nav.mk" }
        }.toString())
        FileIOUtils.writeFileFromString(File(src, "nav.mk"), EON().apply {
            this["类型"] = "导航"; this["属性"] = EON().apply { this["高度"] = 50 }
            this["数据"] = ARR().apply { add(EON().apply { this["类型"] = "按钮"; this["图标"] = "img:zhuye" }) }
        }.toString())
        FileIOUtils.writeFileFromString(File(src, "touch.mk"), EON().apply {
            this["类型"] = "手势导航"; this["属性"] = EON().apply { this["样式"] = "A1" }
            this["数据"] = ARR().apply { add(EON().apply { this["图标"] = "img:zhuye" }) }
        }.toString())
        var installed: KuoZhanSql? = null
        // installByType with type 2 reports the new record through its callback; installed!!
        // assumes that has happened by the time the call returns.
        ExtendUtils.installByType(2, ExtendUtils.scanDirToNode(src.path).toString(), false) { installed = it }
        val id = installed!!.id
        val dir = AppData.extendsDirOf(id)

        // the nav editor: select the button, then 上滑展示模块 → 选择模块 → touch.mk
        UrlRouter.openInApp("qr:$id?file=nav.mk")
        idle()
        val studio = activity.mainFragment!!.currentPage as ExtendStudio
        val nav = allViews(studio.contentFrame).filterIsInstance<NavView>().single()
        // nav.mk has one 按钮, the first child of vsFrame; clicking it selects it so frameAttr lists
        // its attributes.
        nav.vsFrame.getChildAt(0).performClick()
        idle()
        // The row is the clickable view containing a TextView whose text starts with 上滑展示模块; if
        // none is found, error reports every text or class name in frameAttr.
        val row = allViews(nav.frameAttr).firstOrNull { v -> v.hasOnClickListeners() && allViews(v).any { (it as? TextView)?.text?.startsWith("上滑展示模块") == true } }
            ?: error(allViews(nav.frameAttr).map { (it as? TextView)?.text ?: it.javaClass.simpleName })
        row.performClick()
        idle()
        clickRow("选择模块")
        val files = allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TreeFileList>().single()
        // A RecyclerView creates views only for rows near its scroll position, so touch.mk is
        // scrolled into range before clickRow looks for its text.
        files.scrollToPosition(files.list.indexOfFirst { it.name == "touch.mk" })
        idle()
        clickRow("touch.mk")
        assertEquals("touch.mk", row.findViewById<TextView>(R.id.value).text.toString())
        studio.mRoot.findViewById<View>(R.id.btnSave).performClick()
        // Saving writes the choice into the extension's own nav.mk, which must now contain the
        // text 上滑.
        assertTrue(FileIOUtils.readFile2String(dir + "nav.mk").contains("上滑"))

        // the theme: its bottom bar's button opens the 手势导航 panel on a swipe up
        AppSettings.theme = id.toInt()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(); idle() }
        val root = main.window.decorView
        val panel = allViews(root).filterIsInstance<QvTouchNav>().first()
        // The panel's bound button must be the NavButtonView inside the bottom bar's QvNav, and
        // the panel starts hidden.
        val btn = panel.getBindBtn() as NavButtonView
        assertTrue(btn.parent is QvNav)
        assertEquals(View.GONE, panel.visibility)
        val t = SystemClock.uptimeMillis()
        // A down at y=10 then a move to y=-300, 310 pixels upward within 50 ms, is the swipe up
        // that must show the panel.
        btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        btn.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f, -300f, 0))
        idle()
        assertEquals(View.VISIBLE, panel.visibility)
        // Lifting the finger at the same point must hide the panel again.
        btn.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f, -300f, 0))
        idle()
        assertEquals(View.GONE, panel.visibility)
    }

    /** Clicks the list row showing [text] in the dialog on top. */
    private fun clickRow(text: String) {
        val all = allViews(ShadowDialog.getLatestDialog().window!!.decorView)
        var v: View = all.firstOrNull { (it as? TextView)?.text?.toString() == text } ?: error(ShadowDialog.getLatestDialog().toString() + all.map { (it as? TextView)?.text ?: it.javaClass.simpleName })
        // Climbs from the matching TextView to the RecyclerView's direct child, the row's item
        // view, and clicks that instead of the text.
        while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
        idle()
    }
}
