/*
 * Hosts PageFragment children in one container, keeps the child at currentIndex visible and the
 * others hidden, and runs a draggable floating button whose position is kept in setup preferences.
 * openPage either hands a page to the current child or creates a new child. addFragment,
 * showFragment and removeFragment change the list under writeLock and then notify activity
 * listeners. showPage and applyPageColors track the current Page and restyle the system bars from
 * its colours, while subclasses supply the view, container, progress bar and button.
 */
package app.page.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.gecko.ExtensionActionCallback
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.theme.app.Page

import android.view.MotionEvent
import com.blankj.utilcode.util.TouchUtils

import java.util.concurrent.locks.ReentrantReadWriteLock

import app.text.CommonHelpers

import display.WindowUtil

import app.files.CommonUtils.dpToPx

import app.settings.SetupPrefs
import app.settings.AppSettings

import app.fragment2.BaseFragment
import app.fragment2.PageFragment
import com.blankj.utilcode.util.ColorUtils

abstract class TabPagerFragment : BaseFragment() {
    /**
     * Guards fragments and currentIndex; because it is reentrant, addFragment and removeFragment
     * can call showFragment while already holding it.
     */
    @JvmField
    val writeLock = ReentrantReadWriteLock().writeLock()

    @JvmField
    val fragments = arrayListOf<PageFragment>()
    var currentPage: Page? = null

    var currentIndex = 0

    abstract fun getContainer(): FrameLayout

    final override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val ctx = inflater.context
        val v = getView(ctx)
        // x and y are read under floatbutton_x and floatbutton_Y, the keys saveFloatButtonPos
        // writes, with the other argument derived from AppData.statusBarHeight for x and
        // AppData.navigationBarHeight for y.
        getFloatButton()?.x =
            SetupPrefs.getSetupInt(AppData.statusBarHeight - dpToPx(65), "floatbutton_x").toFloat()
        getFloatButton()?.y =
            SetupPrefs.getSetupInt(AppData.navigationBarHeight - dpToPx(30) - dpToPx(60), "floatbutton_Y").toFloat()
        return v
    }

    /**
     * Set by any move and cleared on stop, so a plain tap saves no position.
     */
    var dragged = false
    val touchListener: View.OnTouchListener = object : TouchUtils.OnTouchUtilsListener() {
        override fun onDown(view: View, x: Int, y: Int, event: MotionEvent): Boolean {
            return false
        }

        override fun onMove(view: View, direction: Int, x: Int, y: Int, dx: Int, dy: Int, totalX: Int, totalY: Int, event: MotionEvent): Boolean {
            getFloatButton()?.x = getFloatButton()?.x?.plus(dx)!!
            getFloatButton()?.y = getFloatButton()?.y?.plus(dy)!!
            dragged = true
            return false
        }

        override fun onStop(view: View, direction: Int, x: Int, y: Int, totalX: Int, totalY: Int, vx: Int, vy: Int, event: MotionEvent): Boolean {
            if (dragged) {
                var x = getFloatButton()?.x ?: 0f
                var y = getFloatButton()?.y ?: 0f

                // x keeps a 30 px margin from 0 and AppData.statusBarHeight, and y a 100 px margin
                // from 0 and AppData.navigationBarHeight. With statusBarHeight 1080, x 1070 is
                // saved as 1050 and x 10 as 30. Only the saved values are clamped, not the button
                // itself.
                if (x - 30 <= 0) {
                    x = 30f
                } else if (x + 30 >= AppData.statusBarHeight) {
                    x = AppData.statusBarHeight.toFloat() - 30
                }

                if (y - 100 <= 0) {
                    y = 100f
                } else if (y + 100 >= AppData.navigationBarHeight) {
                    y = AppData.navigationBarHeight.toFloat() - 100
                }
                saveFloatButtonPos(x,y)
            }
            dragged = false
            return false
        }
    }

    abstract fun getFloatButton(): LinearLayout?

    abstract fun getProgress(): WebProgress

    abstract fun isPageReady(): Boolean

    abstract fun getView(context: Context): View

    val wpData = WpDataItem()

    var lastTime = 0L

    open fun onReload() {
        currentFragment()
            ?.getCurrentPage()
            ?.onReload()
    }

    abstract fun onBindPage()

    /**
     * Starts true, so notifyPageChanged does nothing until it is set false.
     */
    var ready = true

    abstract fun initViews()

    open fun showPage(fl: Page) {
        currentPage = fl
        notifyPageChanged()
        App.withActivity {
            CommonHelpers.addCallback(this) {
                it.page_detach()
            }
        }
    }

    fun openPage(fli: Page, self: Boolean, inFront: Boolean) {
        // Unless self or inFront is set, a page opened while a child exists joins that child;
        // otherwise a new PageFragment carrying an ExtensionActionCallback as its pending action
        // is added.
        if (!self && currentFragment() != null && !inFront) {
            currentFragment()!!.addPage(fli)
            return
        }
        val fragment = PageFragment()
        fragment.arguments = Bundle()
        fragment.pendingAction = ExtensionActionCallback(inFront, fragment, fli, this)
        addFragment(fragment, inFront)
    }

    open fun saveFloatButtonPos(left: Float, top: Float) {
        SetupPrefs.putSetupInt(left.toInt(),"floatbutton_x")
        SetupPrefs.putSetupInt(top.toInt(),"floatbutton_Y")
    }

    /**
     * Returns null when currentIndex is outside the list, including an empty list; finally
     * releases the lock on every return.
     */
    fun currentFragment(): PageFragment? {
        val l = fragments
        return try {
            writeLock.lock()
            if (l.size <= currentIndex) return null
            if (l.size == 0) return null
            l[currentIndex]
        } finally {
            writeLock.unlock()
        }
    }

    open fun applyPageColors(it: Page) {
        // Only the current page, or any page when none is current yet, may restyle the window, and
        // only while the fragment is attached.
        if ((currentPage != null && it != currentPage) || !isAdded)
            return
        App.runOnUi {
            getProgress().bindPage(it)
        }
        // 是否是全局模式
        val full = AppSettings.fullMode
        // 页面状态栏颜色
        var heaer = it.PAGE_COLOR_HEADER
        // 页面导航栏颜色
        var bottom = it.PAGE_COLOR_BOTTOM
        try {
            // Zero colours fall back to R.color.back; exceptions while styling are printed and
            // ignored.
            if (bottom == 0) bottom = App.getColor(R.color.back)
            if (heaer == 0) heaer = App.getColor(R.color.back)
            applyWindowStyle(
                ctx,
                full,
                if(bottom == 0) App.getColor(R.color.back) else bottom,
                if(heaer == 0) App.getColor(R.color.back) else heaer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Status bars are hidden when full and shown otherwise. The navigation bar takes bottom
         * and gets light-appearance icons when bottom is a light colour, just as the status bar
         * does for heaer.
         */
        @JvmStatic
        fun applyWindowStyle(
            ctx: AppCompatActivity,
            full: Boolean,
            bottom: Int,
            heaer: Int
        ) {
            val window = ctx.window
            WindowUtil.setupWindow(window)
            val insetController =
                WindowInsetsControllerCompat(window, window.decorView)
            if (full) {
                insetController.hide(WindowInsetsCompat.Type.statusBars())
            } else {
                insetController.show(WindowInsetsCompat.Type.statusBars())
            }
            window.navigationBarColor = bottom
            window.statusBarColor = Color.TRANSPARENT
            // 如果背景是亮色则 statusBar的图标颜色为黑色
            insetController.isAppearanceLightStatusBars = ColorUtils.isLightColor(heaer)
            insetController.isAppearanceLightNavigationBars = ColorUtils.isLightColor(bottom)
        }
    }

    /**
     * Out-of-range indexes are ignored. The current page is paused, then one synchronous
     * transaction hides every other child and shows child i before page_change goes out; with 3
     * children, showFragment(1) hides 0 and 2.
     */
    fun showFragment(i: Int) {
        val l = fragments
        try {
            writeLock.lock()
            if (i >= l.size) return
            if (i < 0) return

            currentPage?.onPause()

            currentIndex = i
            notifyPageChanged()
            val t = childFragmentManager.beginTransaction()
            t.apply {
                l.forEachIndexed { index, fragment ->
                    if (index != i)
                        hide(fragment)
                }
                val f = l[i]
                show(f)
                commitNowAllowingStateLoss()
            }

            App.withActivity {
                CommonHelpers.addCallback(this) {
                    it.page_change()
                }
            }
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * y stays at least 50, and if the children at 60 dp each would reach within 100 px of
     * AppData.navigationBarHeight, it is pulled up. For example, 3 children at 180 px each, y 1500
     * and height 2000 give 1500 + 540 >= 1900, so y becomes 2000 - 540 - 50 = 1410.
     */
    fun onBindFloatButton() {
        getFloatButton()?.apply {
            setOnTouchListener(touchListener)
            var y = getFloatButton()?.y ?: 50f
            if (y <= 50f) {
                y = 50f
            } else if ((getFloatButton()?.childCount ?: 0) * dpToPx(60) + y >= AppData.navigationBarHeight - 100) {
                y = AppData.navigationBarHeight -
                        (getFloatButton()?.childCount?:0) * dpToPx(60) - 50f
            }
            getFloatButton()?.y = y
        }
    }

    fun upProgress(page: Page) {
        if (page == currentPage) getProgress().bindPage(page)
    }

    /** Sent to the page listeners when the last page is removed. */
    fun incognito_quit() = App.withActivity { CommonHelpers.addCallback(this) { l -> l.incognito_quit() } }

    fun notifyPageChanged() {
        // Skipped while ready is true or the fragment is detached; otherwise the tab update goes
        // through App.runOnSecondaryThread.
        if (ready || !isAdded) return
        App.runOnSecondaryThread {
            CommonHelpers.addCallback(ctx) { it.onUpdateTab() }
        }
    }

    fun addFragment(fragment: PageFragment, inFront: Boolean) {
        // Ignored while detached. With inFront true, showFragment(currentIndex) keeps the current
        // child visible and the new one hidden. page_list_change is sent from finally after
        // unlocking, so it also fires when adding throws.
        if (!isAdded) return

        var fl = fragments
        try {
            writeLock.lock()
            fl.add(fragment)
            childFragmentManager.beginTransaction()
                .add(getContainer().id, fragment)
                .commitAllowingStateLoss()
            if (!inFront) {
                // 显示到前面
                showFragment(fl.size - 1)
            } else {
                showFragment(currentIndex)
            }
        } finally {
            writeLock.unlock()
            App.withActivity {
                CommonHelpers.addCallback(this) {
                    it.page_list_change()
                }
            }
        }
    }

    fun removeFragment(index: Int = -1) {
        // index -1 means the current child. Removing the current child clears currentPage and
        // shows the one before it, or the new first child when it was at 0. Removing one before
        // the current child moves currentIndex down so the same child stays current. With children
        // 0 to 2 and currentIndex 2, removing 0 leaves currentIndex 1, and removing 2 shows child
        // 1.
        val f = fragments
        val index1 = if (index == -1) {
            currentIndex
        } else {
            index
        }
        try {
            writeLock.lock()
            if (currentIndex == index1) {
                currentPage = null
                notifyPageChanged()
            }
            childFragmentManager.beginTransaction()
                .remove(f[index1])
                .commitNowAllowingStateLoss()
            f.removeAt(index1)

            // Removing the last fragment calls incognito_quit, posted to the UI thread.
            if (f.size  == 0) {
                App.runOnUi {
                    App.withActivity {
                        incognito_quit()
                    }
                }
            } else {
                if (index1 == currentIndex) {
                    if (index1 > 0) {
                        showFragment(index1 - 1)
                    } else {
                        showFragment(0)
                    }
                } else {
                    if (currentIndex > index1) {
                        currentIndex -= 1
                        notifyPageChanged()
                    }
                }
            }
            App.withActivity {
                CommonHelpers.addCallback(this) {
                    it.page_list_change()
                }
            }
        } finally {
            writeLock.unlock()
        }
    }

    override fun onDestroyView() {
        val f = fragments
        try {
            writeLock.lock()
            // Each child is removed in its own synchronous transaction; errors are swallowed, and
            // the list is still cleared in finally before the lock is released.
            f.forEach {
                childFragmentManager.beginTransaction()
                    .remove(it)
                    .commitNowAllowingStateLoss()
            }
        } catch (e: Exception) {
        } finally {
            f.clear()
            writeLock.unlock()
        }
        super.onDestroyView()
    }
}
