/*
 * Drives the :setup settings dialog from start to finish. It checks the row order and that rows
 * are laid out on screen. It opens 显示与偏好 through the list's click listener and runs 清理缓存. That
 * step writes a cache file and a cookie, ticks both boxes, and checks that both are gone and that
 * the 清理完毕 toast is shown. Last, it opens m:about and checks that its list is shown with a height.
 */
package cn.obsavan.page.nv

import cn.obsavan.ativitity.quietStart
import android.view.View
import android.webkit.CookieManager
import app.action2.UrlRouter
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.App
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import cn.obsavan.ativitity.find

/** The settings page `:setup`: opened by the router, a row opens its sub-page, 清理缓存 clears the cache. */
@RunWith(RobolectricTestRunner::class)
class SettingsPageTest {

    @After
    fun waitForBackground() = idleBackground()

    @Test
    fun rowsOpenSubPagesAndClearCacheEmptiesTheCache() {
        quietStart()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

        UrlRouter.openInApp(":setup")
        idle()
        // Shown in a dialog by default (功能界面窗口化)
        val fm = activity.supportFragmentManager
        // The settings page is found inside the fragment tagged dia:setup; the !! turns a missing
        // fragment or page into a failure.
        val page = fm.findFragmentByTag("dia:setup")!!.requireView().find(SettingsPage::class.java)!!
        val list = page.find(EdListView::class.java)!!
        val names = list.getList().map { it.name }
        // The first row is expected to be 通用设置 and the fifth, at index 4, 附加组件.
        assertEquals(App.getString2(R.string.通用设置), names[0])
        assertEquals(App.getString2(R.string.附加组件), names[4])
        // and they are laid out and shown, not only held in the list's data
        val shown = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.height > 0 }
            .mapNotNull { it.findViewById<android.widget.TextView>(R.id.name)?.text?.toString() }
        // Only children with a height above zero count as shown, and each shown name must also be
        // in the list's data.
        assertTrue(list.height > 0 && shown.isNotEmpty() && names.containsAll(shown))
        assertEquals(names[0], shown.first()) // it opens at its first row

        // A row opens its page through the router
        val click = (list.nAdapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).getOnItemClickListener()!!
        click.onItemClick(list.nAdapter!!, list, names.indexOf(App.getString2(R.string.显示与偏好)))
        idle()
        assertNotNull(fm.findFragmentByTag(App.getString2(R.string.显示与偏好))!!.requireView().find(UiSetupPage::class.java))

        // 清理缓存 asks first; 确定 with the cache box ticked empties the cache folders
        val cached = File(activity.externalCacheDir, "x.tmp").apply { writeText("x") }
        // A cookie is set next to the cache file so the ccookie box has something to clear.
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "a=b")
        click.onItemClick(list.nAdapter!!, list, names.indexOf(App.getString2(R.string.清理缓存)))
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.widget.CheckBox>(R.id.cache).isChecked = true
        dialog.findViewById<android.widget.CheckBox>(R.id.ccookie).isChecked = true
        // The enter button is pressed only after both boxes are ticked, so it clears both.
        dialog.findViewById<View>(R.id.enter).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(cached.exists())
        // After clearing, no cookie is left for the address, so getCookie returns null.
        assertEquals(null, CookieManager.getInstance().getCookie("http://127.0.0.1/"))
        assertEquals(App.getString2(R.string.清理完毕), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        // 关于软件 shows its entries
        UrlRouter.openInApp("m:about")
        idle()
        // Searches each fragment's view and then the decor view for ttVersion, and takes the list
        // from that view's parent.
        val about = (fm.fragments.mapNotNull { it.view } + activity.window.decorView)
            .firstNotNullOf { it.findViewById<View>(R.id.ttVersion) }.let { (it.parent as View).findViewById<View>(R.id.list) }
        assertTrue(about.isShown && about.height > 0)
    }
}
