/*
 * Keeps a list of Wp child fragments as windows, shows one of them at a time and stores the open
 * windows and the selected one in a record. addWp and removeWp change the list under a shared
 * reentrant write lock, and selectWp then hides every other window and resumes the chosen one's
 * page. When the last window is removed, a home page is loaded into a new window. It also keeps a
 * draggable column of floating buttons inside the screen and saves its position in ConfStore.
 * Subclasses supply the container, the button column, the progress bar and the root view.
 */
package cn.obsavan.theme.app.fp

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.foundation.k_2
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.apps.item.WpDataItem
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.PageUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.theme.app.BaseFragment
import cn.obsavan.theme.app.Page
import cn.obsavan.theme.app.Wp
import cn.nr19.jian_view.view.FloatBtn
import com.blankj.utilcode.util.y_2
import com.gyf.immersionbar.BarHide
import g0.c_2
import j9.e_2
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import cn.obsavan.toolutils.utils.DisplayUtils

@SuppressLint("ClickableViewAccessibility")
abstract class FpContentFragment: BaseFragment() {

    /**
     * The lock is reentrant, so nested calls such as addWp to selectWp to currentWp can take it
     * again on the same thread without blocking.
     */
    val lock: ReentrantReadWriteLock.WriteLock = ReentrantReadWriteLock().writeLock()
    val fragments = ArrayList<Wp>()
    /**
     * This can point past the end of fragments, and currentWp then returns null.
     */
    var currentIndex = DEFAULT_INDEX
    var currentPage: Page? = null

    /**
     * A button already in the column is taken out first so it is not added twice. The shared touch
     * handler makes dragging any button move the whole column, and the column is clamped because
     * it has grown.
     */
    fun addFloatBtn(btn: FloatBtn) {
        App.runOnUi {
            floatLayout?.also { layout ->
                if (btn.parent != null) {
                    layout.removeView(btn)
                }
                layout.addView(btn)
                btn.setOnTouchListener(touchHandler)
                btn.isClickable = true
                clampFloatLayout()
            }
        }
    }

    fun removeFloatBtn(btn: FloatBtn) {
        App.withActivity {
            floatLayout?.removeView(btn)
            clampFloatLayout()
        }
    }

    /**
     * A new window is opened when none exists or for a home or back load; otherwise the page
     * replaces the one in the current window. The callback loads the page in the background when
     * isBack is set.
     */
    fun addPage(page: Page, isHome: Boolean = false, isBack: Boolean = false) {
        if ((currentWp == null) || isHome || isBack) {
            addWp(Wp().apply {
                arguments = Bundle()
                callback = {
                    if (isBack) loadPageInBack(page) else loadPage(page)
                    saveRecord()
                    updateStatusBar(page)
                }
            }, isBack)
        } else currentWp!!.loadPage(page)
    }


    /**
     * With -1, the selected window is removed. For example, with three windows and index 2
     * selected, removing 0 shifts currentIndex to 1, removing 2 selects 1, and removing 0 while 0
     * is selected selects the old second window.
     */
    fun removeWp(e: Int = -1) {
        lock.withLock {
            val index = if (e == -1) currentIndex else e
            if (currentIndex == index) {
                // The page is cleared before selectWp runs, so selectWp does not pause the page of
                // the window being removed.
                currentPage = null
                saveRecord()
            }

            childFragmentManager.beginTransaction().remove(fragments[index]).commitNowAllowingStateLoss()
            fragments.removeAt(index)
            if (fragments.size == 0) {
                PageUtils.loadHomePage {
                    addPage(it, true, false)
                }
            } else {
                if (index == currentIndex) {
                    if (index > 0) selectWp(index - 1) else selectWp(0)
                } else if (currentIndex > index) {
                    currentIndex -= 1
                    saveRecord()
                }
            }
            App.withWebPage { this.refreshWpState() }
        }
    }

    // Drags the floating button column and stores its position when released
    val touchHandler = object : y_2() {
        override fun a(): Boolean {
            return false
        }

        // Each move shifts the column by the delta and marks a drag, so a release afterwards
        // stores the position.
        override fun b(dx: Int, dy: Int, x: Int, y: Int): Boolean {
            floatLayout?.also { layout ->
                layout.x = layout.x + dx
                layout.y = layout.y + dy
            }
            dragged = true
            return false
        }

        override fun c(e: Int): Boolean {
            if (dragged) {
                val pX = floatLayout?.x ?: 0F
                val pY = floatLayout?.y ?: 0F

                // Only the stored value is clamped, and the column stays where it was dropped. For
                // example, with a width of 1080, x 10 is stored as 30 and x 1070 as 1050; with a
                // height of 2340, y 50 becomes 100 and y 2300 becomes 2240.
                saveFloatBtnPosition(
                    when {
                    pX <= 30F -> 30F
                    pX >= AppData.screenWidth - 30 -> (AppData.screenWidth - 30F)
                    else -> pX
                }, when {
                    pY <= 100F -> 100F
                        else -> {
                            pY.coerceAtMost(AppData.screenHeight - 100F)
                        }
                    }
                )
            }
            dragged = false
            return false
        }

    }

    var lastUpdate = 0L

    // Keeps the floating button column inside the screen
    fun clampFloatLayout() {
        floatLayout?.also { layout ->
            layout.setOnTouchListener(touchHandler)
            // With three buttons at 180 px each and a height of 2340, any y where y+540 reaches
            // 2240 is reset to 2340-540-50 = 1750, and y at or below 50 becomes 50.
            layout.y = when {
                layout.y <= 50F -> 50F
                layout.y + DisplayUtils.dpToPx(60) * layout.childCount >= AppData.screenHeight -100 ->
                    AppData.screenHeight - DisplayUtils.dpToPx(60) * layout.childCount - 50F
                else -> layout.y
            }
        }
    }

    var dragged: Boolean = false

    val recordItem = WpDataItem()
    /**
     * While this is true, saveRecord does nothing; it starts true, so nothing is stored until it
     * is cleared.
     */
    var recordPaused = true

    // Stores the open windows and the selected position when they changed
    fun saveRecord() {
        if (recordPaused) return
        if (!isAdded) return

        // The list is read on a background thread under the lock, and the record is saved after
        // the lock is released.
        App.runOnNormalThread {
            lock.withLock {
                val wp = currentWp
                // This is the pager position of the selected window, or 0 when there is no window
                // or it has no pager.
                val p = if (wp != null && wp.hasPager()) wp.pager().currentItem else 0
                // Returns early when the selected window, its pager position and the window count
                // all match the last record; the window list is rebuilt only when one of them changed.
                if (p == recordItem.curp && currentIndex == recordItem.cur && recordItem.data.size == fragments.size) {
                    return@runOnNormalThread
                }
                recordItem.cur = currentIndex
                recordItem.curp = p
                recordItem.data.clear()
                fragments.forEach {
                    recordItem.data.add(it.toRecord())
                }
            }
            recordItem.save()
        }
    }

    fun updateProgress(page: Page) {
        App.runOnUi {
            webProgress.setWebProgress(page.PAGE_PROGRESS)
        }
    }

    val currentWp: Wp?
        get() = lock.withLock {
            return if (fragments.size > currentIndex && fragments.size != 0) fragments[currentIndex] else null
        }

    /**
     * The page becomes current before saving, so the record and the refresh see it.
     */
    open fun setPage(page: Page) {
        currentPage = page
        saveRecord()
        PageMg.refreshPage(page)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onStart() {
        super.onStart()
    }

    final override fun onPause() {
        super.onPause()
    }
    /**
     * Each child is removed, and the list is emptied even if a removal throws.
     */
    override fun onDestroyView() {
        lock.withLock {
            try {
                fragments.iterator().forEach {
                    childFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
                }
            } catch (e: Exception) {
            } finally {
                fragments.clear()
            }
        }
        super.onDestroyView()
    }
    open fun onReload(){
        currentWp?.currentPage()?.onReload()

    }
    open fun updateStatusBar(page: Page) {
        // The update is skipped when another page is current or the fragment is detached.
        if (currentPage != null && page != currentPage || !isAdded) return
        updateProgress(page)
        val isFull = AppConfigUtils.enableFullMode
        var pageColorHeader = page.PAGE_COLOR_HEADER
        var pageColorBottom = page.PAGE_COLOR_BOTTOM

        try {
            // Full mode hides the status bar, and otherwise the bars are shown.
            val flag = if (isFull) BarHide.FLAG_HIDE_STATUS_BAR else BarHide.FLAG_SHOW_BAR
            // A colour of 0 counts as unset, and the theme back colour is used in its place.
            if (pageColorBottom == 0) pageColorBottom = App.getColor(R.color.back)
            if (pageColorHeader == 0) pageColorHeader = App.getColor(R.color.back)

            e_2.n(ctx).apply {
                h.d = flag
                if (k_2.g()) {
                    h.c = h.d == BarHide.FLAG_HIDE_NAVIGATION_BAR || h.d == BarHide.FLAG_HIDE_BAR
                }

                h.a = pageColorBottom
                l(c_2.f(pageColorHeader))
                h(c_2.f(pageColorBottom))
                f()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract val container: FrameLayout

    abstract val floatLayout: LinearLayout?

    abstract val webProgress: WebProgress

    abstract fun onFragmentSwitched(index: Int)

    abstract fun onWpRemoved(index: Int)

    abstract fun createContentView(context: Context): View

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val ctx = inflater.context
        val root = createContentView(ctx)
        floatLayout?.let {
            // These keys are the ones saveFloatBtnPosition writes. By default x is the screen
            // width minus 65dp and y is the height minus 90dp.
            it.x = ConfStore.getInt(AppData.screenWidth - DisplayUtils.dpToPx(65), "floatbutton_x").toFloat()
        }
        floatLayout?.let {
            it.y = ConfStore.getInt(AppData.screenHeight - DisplayUtils.dpToPx(30) - DisplayUtils.dpToPx(60), "floatbutton_Y").toFloat()
        }
        return root
    }

    /**
     * Both values are cut to whole pixels before storing.
     */
    open fun saveFloatBtnPosition(x:Float,y:Float) {
        ConfStore.putInt(
            x.toInt(),
            "floatbutton_x"
        )
        ConfStore.putInt(
            y.toInt(),
            "floatbutton_Y"
        )
    }

    /**
     * An out-of-range index is ignored. Otherwise the old page is paused and the chosen window is
     * shown in one transaction that is committed at once. The new window's page then becomes
     * current and is resumed.
     */
    fun selectWp(e: Int) {
        lock.withLock {
            if (e >= fragments.size || e < 0) return@withLock

            currentPage?.onPause()
            currentIndex = e
            saveRecord()

            childFragmentManager.beginTransaction().apply {
                for (i in fragments.indices) {
                    if (i != e) {
                        hide(fragments[i])
                    }
                }
                show(fragments[e])
                commitNowAllowingStateLoss()
            }
            App.withFp {
                it.refreshWpState()
                currentPage = currentWp?.currentPage()
                saveRecord()
                currentPage?.onResume()
            }
        }
    }
    /**
     * Nothing is added when the fragment is detached. With isBack set, the new window is added
     * last but reselecting currentIndex keeps it hidden. The web page state is refreshed even if
     * adding throws.
     */
    fun addWp(wp: Wp, isBack: Boolean = false) {
        if (!isAdded) {
            return
        }
        try {
            lock.withLock {
                fragments.add(wp)
                childFragmentManager.beginTransaction().apply {
                    add(
                        container.id,
                        wp,
                        null
                    )
                    commitAllowingStateLoss()
                }
                if (!isBack) {
                    selectWp(fragments.size - 1)
                } else {
                    selectWp(currentIndex)
                }
            }
        } finally {
            App.withWebPage { this.refreshWpState() }
        }
    }
}
