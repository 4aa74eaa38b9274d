/*
 * Builds a horizontal navigation bar from a configuration node. inin reads the "属性" object for
 * height and side padding, then walks the "数据" array, adds a button or search card for each entry
 * and hands any swipe-up view to a callback. Button clicks run the node actions bound to them, and
 * the search card either reaches the current page or shows its adblock list. up forwards page and
 * colour changes to child views under a write lock, and onMeasure pins the height to frameHeight,
 * which inin and upHeight set.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.extend.studio.mk._theme.touchNav.QvTouchNav
import cn.obsavan.page.idia.WebResDialog
import cn.obsavan.theme.app.Page
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.Node
import app.renroto.JianEval
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.files.CommonUtils
import app.files.ViewHelper

@SuppressLint("ViewConstructor")
class QvNav(context: Context, override val mkv: VarResolver) :
    LinearLayout(context), MKV, PageMover {

    override var ev: JianViewObjectData = JianViewObjectData()

    /**
     * onMeasure reports this as the bar's height whatever height the parent offers; it starts at
     * 50 dp.
     */
    var frameHeight: Int = CommonUtils.dpToPx(50)

    val TYPE_SEARCH = 1
    var TYPE_BTN = 0
        private set

    /**
     * Only the write half of the lock is kept, so calls to up that overlap run one after another.
     */
    val lock = ReentrantReadWriteLock().writeLock()

    override val typeName: String get() = "导航栏模块"

    override suspend fun onInit(reload: Boolean) {
        // inin adds views, so it runs on the main thread; the empty callback means swipe-up views
        // are still resolved but then dropped.
        withContext(Dispatchers.Main) {
            inin(false) { _, _ -> }
        }
    }

    suspend fun inin(reload: Boolean, onTouchNav: (QvTouchNav, View) -> Unit) {
        gravity = Gravity.CENTER_VERTICAL

        // Without "属性" the method returns before reading "数据", so no items are added either.
        val conf = mkv.node.getEONObj("属性") ?: return
        // A missing height entry gives 50 dp; before the view has layout params, only onMeasure
        // applies the value.
        frameHeight = CommonUtils.dpToPx(conf.int_("高度",50))
        layoutParams?.also {
            it.height = frameHeight
        }

        conf.getInt("两侧边距")?.let {
            val padding = it
            setPadding(CommonUtils.dpToPx(padding),0,CommonUtils.dpToPx(padding),0)
        }

        // Entries come in two shapes: an EONNode carrying a "类型" field, or an EONJNode whose name
        // gives the type and whose value is the node.
        val nodes = mkv.node.getArrayObj("数据") ?: return

        nodes.datas.forEachIndexed { index, node ->
            var b: View? = null
            var top: String? = null
            when(node) {
                is EONNode -> {
                    // A missing type becomes an empty string, which matches no branch, so nothing
                    // is added and its swipe-up entry is ignored.
                    val type = JianEval.toStr(node.get("类型") ?: "")
                    when (type) {
                        "按钮" -> {
                            b = addBtn(node)
                        }
                        "搜索框" -> {
                            b = addSearch(node)
                        }
                    }
                    top = node.getStr("上滑")
                }
                is EONJNode -> {
                    val n = node.value
                    if (n is EONNode) {
                        when (node.name) {
                            "按钮" -> {
                                b = addBtn(n)
                            }
                            "搜索框" -> {
                                b = addSearch(n)
                            }
                        }
                        top = n.getStr("上滑")
                    }
                }
            }
            // An item with a swipe-up view gets it passed on together with the item view
            if (b != null && top != null) {
                val bb = PageViewFactory.getViewOrError(
                    context,
                    top,
                    mkv.runner
                )
                // Only a QvTouchNav result is passed on; any other view the factory returns is
                // discarded.
                if (bb is QvTouchNav) {
                    onTouchNav.invoke(bb,b)
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun addBtn(eon: EONNode): View {
        val b = NavButtonView(context)
        addView(b,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT)

        // The action is read from the bound item at click time, and the button's screen position
        // is passed as the coordinates; a non-Node action does nothing.
        b.setOnClickListener { view ->
            val action = b.item.clickAction
            if(action is Node) {
                runTask(action,null, ViewHelper.getScreenX(view).toFloat(), ViewHelper.getScreenY(view).toFloat())
            }
        }
        b.setOnLongClickListener { view ->
            val action = b.item.longPressAction
            if(action is Node) {
                runTask(action,null, ViewHelper.getScreenX(view).toFloat(), ViewHelper.getScreenY(view).toFloat())
            }
            // Returning true consumes the long press even when no action runs, so no click follows
            // it.
            true
        }

        val d = EON(eon)

        b.bindItem(d) {
            mkv.runner.getFileAbsPath(it)
        }

        return b
    }

    @SuppressLint("ClickableViewAccessibility")
    fun addSearch(eon: EONNode): View {

        val b = NavCardView(context)

        b.setOnClickListener {
            App.withWebPage {
                // With no current page, the click does nothing.
                val fragment = currentPage ?: return@withWebPage
                onPageChanged(fragment)
            }
        }
        b.ttAd.setOnClickListener {
            App.withWebPage {
                val p = currentPage
                if (p is WebPage) {
                    val adb = WebResDialog()
                    // A null adblock list means no dialog is shown.
                    adb.resItems = p.getAdblockList() ?: return@withWebPage
                    adb.showAllowingStateLoss(p.ctx.supportFragmentManager,null)
                }
            }
        }

        // The card is added with default layout params before its configuration is applied.
        addView(b)

        b.applyConfig(EON(eon))
        return b
    }

    override fun up(lp: Page, backColor: Int, tintColor: Int) {
        try {
            lock.lock()
            children.forEach {
                if (it is PageMover) {
                    it.up(lp, backColor, tintColor)
                }
            }

            // The bar's own background is set after the children are updated, while the lock is
            // still held.
            setBackgroundColor(backColor)
        }finally {
            lock.unlock()
        }
    }

    fun upHeight(heightPx: Float) {

        // The pixel value is truncated, so 48.7 gives 48.
        frameHeight = heightPx.toInt()
        layoutParams?.also {
            it.height = frameHeight
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measured height is replaced by frameHeight after the normal measure pass.
        setMeasuredDimension(widthMeasureSpec, frameHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }
}
