/*
 * Hosts tabbed pages inside a ConstraintLayout built in code, with an empty head strip, a hidden
 * bottom anchor, a content frame, a progress bar and a float-button column, then restyles it from
 * a theme file. After getView returns, a main-thread coroutine reads "main.eon" from the extension
 * directory named by the "id" argument, builds the optional top and bottom nav bars and the menu
 * title from its "主题" object, and only then fills constraintSet from the root and applies the
 * connections. constraintSet is shared state: initViews, saveFloatButtonPos and onReload change it
 * later and apply it again. initViews slides the bars out, onBindPage slides them back, and
 * isPageReady reports whether they are hidden.
 */
package cn.obsavan.theme.fragment

import app.dialog.PopupManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.extend.studio.mk._theme.menu.QvMenu
import cn.obsavan.extend.studio.mk._theme.nav.QvNav
import cn.obsavan.extend.studio.mk._theme.touchNav.NavTouchListener
import cn.obsavan.extend.studio.mk._theme.touchNav.QvTouchNav
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.HomePage
import cn.obsavan.page.QmPage
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.HideAnimationListener
import cn.obsavan.toolutils.utils.ShowAnimationListener
import cn.obsavan.toolutils.utils.SlideAnimations
import cn.nr19.jian.token.EONNode

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ThreadUtils

import app.files.CommonUtils
import app.ui.BottomMenuFragment
import dialog.BottomViewDialog
import app.page.fragment.TabPagerFragment
import app.settings.AppSettings

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TFpContent : TabPagerFragment() {
    private lateinit var mRoot: ConstraintLayout
    private lateinit var vHead: View
    private lateinit var vBottom: View
    private lateinit var mFrame: FrameLayout
    private var floatBtnFrame: LinearLayout? = null
    /**
     * Stays null unless the theme's "底栏" entry resolves to a QvNav; it is set by ininLayout, which
     * runs after getView has returned.
     */
    @JvmField var bottomNav: TopDividerNavLayout? = null
    /**
     * Stays null unless the theme's "顶栏" entry resolves to a QvNav; while it is null the head
     * strip is hidden and the frame hangs from the head or the parent top.
     */
    @JvmField var topNav: BottomDividerNavLayout? = null
    private lateinit var mProgress: WebProgress

    /**
     * Comes from the theme key "轻站页面不显示顶栏"; when true, onBindPage leaves the top bar hidden for
     * QmPage and ExtendStudio pages.
     */
    @JvmField var hideHeadInSimplePage = false

    /**
     * Its runner builds the nav views and the menu; it is killed when the layout is rebuilt and in
     * onDestroyView.
     */
    private var jianRunner: VarResolver? = null

    /**
     * Holds no constraints until the layout coroutine clones mRoot into it; any change made to it
     * only takes effect at the next applyTo.
     */
    @JvmField val constraintSet = ConstraintSet()
    /**
     * Built the first time the menu is shown and reused after that; it is only stored once it is a
     * QvMenu.
     */
    private var menuView: MKV? = null

    /**
     * The view source for the menu, read from "菜单栏"; it is empty when the theme has no such key.
     */
    var menuTitle = ""

    // 多窗口
    var multiWindowTitle = ""

    /**
     * Acts only when page is the current page, and reposts itself to the UI thread when called
     * from elsewhere. HomePage keeps its own colours. Other pages use their own bottom or header
     * colour only if the matching setting is on and the colour is nonzero; otherwise R.color.back
     * is used. For example, with navbarAutoColor off, the bottom bar always gets R.color.back.
     */
    override fun applyPageColors(page: Page) {
        if (page == currentFragment()?.getCurrentPage()) {
            if (!CommonUtils.isMainThread()) {
                App.runOnUi { applyPageColors(page) }
                return
            }
            App.runOnUi {
                // A blank page with no name keeps the current bar colours.
                if (page.PAGE_URL == "about:blank" && page.PAGE_NAME == "") return@runOnUi

                super.applyPageColors(page)
                val colors_touming = App.getColor(R.color.touming)

                var colorHead: Int
                var colorBottom: Int

                if(page is HomePage) {
                    colorHead = page.PAGE_COLOR_HEADER
                    colorBottom = page.PAGE_COLOR_BOTTOM
                }else{
                    if(AppSettings.navbarAutoColor && page.PAGE_COLOR_BOTTOM != 0){
                        colorBottom = page.PAGE_COLOR_BOTTOM
                    } else {
                        colorBottom = App.getColor(R.color.back)
                    }

                    if(AppSettings.statebarTransparent && page.PAGE_COLOR_HEADER != 0) {
                        colorHead = page.PAGE_COLOR_HEADER
                    }else{
                        colorHead = App.getColor(R.color.back)
                    }
                }

                // head 与页面背色相一致
                if (topNav != null) {
                    // The top bar buttons get the day colour when the bottom colour is the
                    // transparent one or the head colour is light; otherwise they get the night
                    // colour.
                    val btnColor = if (colorBottom == colors_touming || ColorUtils.isLightColor(colorHead)) App.getColor(R.color.navBtnColorDay) else App.getColor(R.color.navBtnColorNight)
                    getHeadView().setBackgroundColor(colorHead)
                    topNav?.fv?.up(page, colorHead, btnColor)
                }

                // 底栏跟随页面底色
                if (bottomNav != null) {
                    bottomNav?.up(page, colorBottom, if (colorBottom == colors_touming || ColorUtils.isLightColor(colorBottom)) App.getColor(R.color.navBtnColorDay) else App.getColor(R.color.navBtnColorNight))
                }
            }
            // The home page forces both bars visible at once, with no animation, even if initViews
            // had hidden them.
            if (page.PAGE_URL == "m:home") {
                topNav?.fv?.visibility = View.VISIBLE
                bottomNav?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 初始化主题
     */
    private suspend fun ininLayout(id: Long) {
        jianRunner?.runner?.onKill()
        val dir = AppData.extendsDirOf(id)
        val token = EONNode(FileIOUtils.readFile2String(dir + "main.eon") ?: "")
        val runLei = JianRunLei(id, dir, null)
        jianRunner = VarResolver(token, runLei, NoOpErrorListener())
        runLei.setParserListener(ToastErrorReporter())

        val theme = token.getEONObj("主题") ?: throw Exception("主题配置已失效")

        // Any view that is not a QvNav is dropped, and bottomNav stays null.
        theme.getStr("底栏")?.let {
            val view = PageViewFactory.getViewOrError(
                ctx,
                it,
                jianRunner!!.runner
            )

            if (view is QvNav) {
                bottomNav = TopDividerNavLayout(ctx, view).apply {
                    this.id = R.id.fp_nav_bottom
                }
                mRoot.addView(bottomNav, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // One counter is shared by every touch nav of this bar, so each gets its own id
                // name, fp_float_btn_0, fp_float_btn_1 and so on.
                val index = Ref.IntRef()
                // The callback runs once per touch nav and button pair; binding is launched on the
                // main thread because it adds views to mRoot.
                view.inin(true) { touchNavView, btnView ->
                    GlobalScope.launch(Dispatchers.Main) {
                        bindTouchNav(touchNavView, index, btnView)
                    }
                }
            }
        }

        // forceReload stays false unless a top bar is actually built below.
        AppData.forceReload = false
        getHeadView().visibility = View.GONE
        // 顶栏
        theme.getStr("顶栏")?.let {
            // The ?: run fallback after this block fires only when the "顶栏" key is absent, pinning
            // the frame top to the parent (id 0). A key that yields a non-QvNav view pins nothing
            // here.
            val view = PageViewFactory.getViewOrError(
                ctx,
                it,
                jianRunner!!.runner
            )
            if (view is QvNav) {
                AppData.forceReload = true

                getHeadView().visibility = View.VISIBLE
                topNav = BottomDividerNavLayout(ctx, view).apply {
                    this.id = R.id.fp_nav_top
                }
                view.inin(true) { _, _ -> }
                mRoot.addView(topNav!!, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        } ?: run { getMFrame().layoutParams2.topToTop = 0 }

        // 进度条位置
        // 设为底栏时，有底栏则放在底栏之上
        when (theme.getStr("进度条位置")) {
            "底栏" -> bottomNav?.let {
                // With "底栏", the progress bar sits above the bottom bar, or at the parent bottom
                // if there is none. Any other value, including a missing key, puts it below the
                // top bar or at the parent top. These LayoutParams values are picked up later when
                // the set is cloned.
                getProgressView().layoutParams2.bottomToTop = it.id
            } ?: run { getProgressView().layoutParams2.bottomToBottom = 0 }
            else -> topNav?.let {
                getProgressView().layoutParams2.topToBottom = it.id
            } ?: run { getProgressView().layoutParams2.topToTop = 0 }
        }

        // 悬浮按钮（读取后暂未使用）
        theme.getStr("悬浮按钮")

        // Defaults to false when the theme does not set the key.
        hideHeadInSimplePage = theme.boolean_("轻站页面不显示顶栏", false)

        menuTitle = theme.getStr("菜单栏") ?: ""

        multiWindowTitle = theme.getStr("多窗口") ?: ""
    }

    // 绑定触发按钮与其对应的触控导航栏
    suspend fun bindTouchNav(vTouchNav: QvTouchNav, ti: Ref.IntRef, btn: View) {
        vTouchNav.onInit(false)
        vTouchNav.id = ctx.resources.getIdentifier(
            "fp_float_btn_${ti.element++}",
            "id",
            ctx.packageName
        )
        mRoot.addView(vTouchNav, ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(180))
        vTouchNav.layoutParams2.bottomToTop = bottomNav!!.id
        vTouchNav.visibility = View.GONE

        btn.setOnTouchListener(NavTouchListener(ctx, vTouchNav, CommonUtils.dpToPx(13f)))
        vTouchNav.bindBtnView(btn)
    }

    override fun getContainer(): FrameLayout = getMFrame()

    override fun getFloatButton(): LinearLayout? = floatBtnFrame

    /**
     * Builds the menu from menuTitle on first use. Any exception, including a null runner or a
     * view that is not a QvMenu, shows a toast and opens BottomMenuFragment in its place. The
     * cached view is first detached from its old parent. It then opens either as a bottom dialog
     * or as a popup anchored at x, y, and closeListener is wired to dismiss whichever was opened.
     */
    fun showMeneView(x: Float, y: Float) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                if (menuView == null) {
                    val menu = PageViewFactory.getViewOrError(ctx, menuTitle, jianRunner!!.runner)
                    if (menu is QvMenu) {
                        menu.onInit(false)
                        menuView = menu
                    } else {
                        throw Exception("。。。")
                    }
                }

                val view = menuView
                if (view is QvMenu ){
                    if (view.parent != null) {
                        withContext(Dispatchers.Main) {
                            (view.parent as ViewGroup).removeAllViews()
                        }
                    }
                    if (view.isBottomDia) {
                        val dialog = BottomViewDialog(view as View, view.ev.width, view.ev.height)
                        dialog.show(childFragmentManager, "menu")
                        view.closeListener = { dialog.dismissAllowingStateLoss() }
                        view.onLoad(null)
                    } else {
                        // A width of -1 is replaced with AppData.statusBarHeight before the popup
                        // is sized.
                        if (view.ev.width == -1) {
                            view.ev.width = AppData.statusBarHeight
                        }
                        Widget.showAnchoredPopup(view as View, x, y, view.ev.width, view.ev.height
                        ) { popup -> view.closeListener = { (popup as PopupManager.DismissableDialog).dismiss() } }
                    }
                    view.onResume()
                    menuView = view
                }
            } catch (e: Exception) {
                e.printStackTrace()
                App.toast("加载主题模块 $menuTitle 失败，已为你展示默认菜单")
                BottomMenuFragment().showAllowingStateLoss(childFragmentManager, "menu")
            }
        }
    }

    override fun getProgress(): WebProgress = getProgressView()

    /**
     * Hides the bars rather than creating views. The frame is reconnected to the head strip and to
     * the bottom anchor so that it takes over the space the bars leave. The top bar slides up by
     * its own height over 300ms, with fillAfter, and mRoot is laid out again when each animation
     * ends.
     */
    override fun initViews() {
        val c = constraintSet
        val bottomNav = bottomNav
        val topNav = topNav

        // 隐藏顶栏与底栏
        if (topNav != null) {
            c.connect(mFrame.id, ConstraintSet.TOP, getHeadView().id, ConstraintSet.BOTTOM)
            c.applyTo(mRoot)
            val listener = HideAnimationListener { mRoot.requestLayout() }
            if (topNav.visibility != View.GONE) {
                val animation = TranslateAnimation(
                    0f,
                    0f,
                    0f,
                    -topNav.height.toFloat()
                ).apply {
                    duration = 300
                    fillAfter = true
                    setAnimationListener(listener)
                }
                topNav.animation = animation
                topNav.visibility = View.GONE
            }
        }
        if (bottomNav != null) {
            c.connect(mFrame.id, ConstraintSet.BOTTOM, vBottom.id, ConstraintSet.BOTTOM)
            c.applyTo(mRoot)

            SlideAnimations.hideWithSlide(bottomNav) { mRoot.requestLayout() }
        }
    }

    /**
     * With a top bar, only that bar decides: the result is true when it is GONE. Without one, the
     * result is true only if a bottom bar exists and is GONE, so a theme with neither bar always
     * gives false.
     */
    override fun isPageReady(): Boolean {
        topNav?.let {
            if (it.visibility != View.GONE) {
                    return false
            }
        } ?: run {
            val nav = bottomNav
            if (nav == null || nav.visibility != View.GONE) {
                return false
            }
        }

        return true
    }

    /**
     * The colours are applied 50ms later, and applyPageColors skips them if page is no longer the
     * current page by then.
     */
    override fun showPage(page: Page) {
        super.showPage(page)
        ThreadUtils.runOnUiThreadDelayed({ applyPageColors(page) }, 50)
    }

    /**
     * Needs getView to have run so that floatBtnFrame is set; the translation is only stored in
     * constraintSet until the next applyTo.
     */
    override fun saveFloatButtonPos(x: Float, y: Float) {
        super.saveFloatButtonPos(x, y)
        constraintSet.setTranslationX(floatBtnFrame!!.id, x)
        constraintSet.setTranslationY(floatBtnFrame!!.id, y)
    }

    /**
     * Counterpart of initViews. It slides the bars back in but leaves constraintSet unchanged. The
     * early return only skips the top bar, because the bottom bar has already been handled.
     */
    override fun onBindPage() {

        bottomNav?.let {
            SlideAnimations.showWithSlide(it) { mRoot.requestLayout() }
        }
        topNav?.let {
            if (hideHeadInSimplePage && (currentPage is QmPage || currentPage is ExtendStudio)) return
            val listener = ShowAnimationListener { mRoot.requestLayout() }
            if (it.visibility != View.VISIBLE) {
                val animation = TranslateAnimation(
                    0f,
                    0f,
                    -it.height.toFloat(),
                    0f
                ).apply {
                    duration = 300
                    fillAfter = true
                    setAnimationListener(listener)
                }
                it.animation = animation
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * These getters read lateinit fields and throw if called before getView.
     */
    fun getProgressView(): WebProgress = mProgress
    fun getRoot(): ConstraintLayout = mRoot
    fun getBottomView(): View = vBottom
    fun getHeadView(): View = vHead
    fun getMFrame(): FrameLayout = mFrame

    /**
     * Returns before the theme is loaded, so topNav and bottomNav are still null when this
     * returns. The frame's height of 0 lets the constraints size it. The head strip is 1px tall in
     * fullMode and AppData.screenMode otherwise. vBottom is a hidden 1x1 anchor. The progress bar
     * starts at 100.
     */
    override fun getView(context: Context): View {
        mRoot = ConstraintLayout(context)
        mRoot.id = R.id.fp_root

        with(mRoot) {
            setBackgroundColor(App.getColor(R.color.back))

            vHead = View(context).apply {
                setBackgroundColor(App.getColor(R.color.back))
                id = R.id.fp_head
            }
            addView(vHead, ViewGroup.LayoutParams.MATCH_PARENT, if (AppSettings.fullMode) 1 else AppData.screenMode)

            vBottom = View(context).apply {
                id = R.id.fp_bottom
                visibility = View.GONE
            }
            addView(vBottom, 1,1)

            mFrame = FrameLayout(context).apply {
                id = R.id.fp_frame
            }
            addView(mFrame, ViewGroup.LayoutParams.MATCH_PARENT, 0)

            mProgress = WebProgress(context, null).apply {
                id = R.id.progress
            }
            addView(mProgress, ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(2))
            mProgress.setColor("#4188d2")
            mProgress.reset()
            mProgress.setWebProgress(100)

            floatBtnFrame = LinearLayout(context).apply {
                id = R.id.floatBtnFrame

                orientation = LinearLayout.VERTICAL
            }

            addView(floatBtnFrame)

            GlobalScope.launch(Dispatchers.Main) {
                try {
                    ininLayout(requireArguments().getLong("id"))

                    bringChildToFront(vHead)

                    // Cloning after ininLayout captures the LayoutParams constraints set there,
                    // then the chain is built: head at the top, frame between the top bar or head
                    // and the bottom bar or anchor.
                    constraintSet.clone(this@with)
                    constraintSet.connect(vHead.id, ConstraintSet.TOP, mRoot.id, ConstraintSet.TOP)
                    constraintSet.connect(vBottom.id, ConstraintSet.BOTTOM, mRoot.id, ConstraintSet.BOTTOM)
                    topNav?.let { constraintSet.connect(it.id, ConstraintSet.TOP, vHead.id, ConstraintSet.BOTTOM) }
                    constraintSet.connect(mFrame.id, ConstraintSet.TOP, (topNav ?: vHead).id, ConstraintSet.BOTTOM)
                    bottomNav?.let { constraintSet.connect(it.id, ConstraintSet.BOTTOM, vBottom.id, ConstraintSet.BOTTOM) }
                    constraintSet.connect(mFrame.id, ConstraintSet.BOTTOM, (bottomNav ?: vBottom).id, ConstraintSet.TOP)

                    constraintSet.applyTo(this@with)

                    App.runOnUi {
                        postInvalidate()
                        runPending()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        return mRoot
    }

    /**
     * Stops the theme runner so that it does not outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        jianRunner?.runner?.onKill()
        jianRunner = null
    }

    /**
     * Re-applies the head height to the set, so a change to fullMode or screenMode takes effect
     * without rebuilding the view.
     */
    override fun onReload() {
        super.onReload()
        getHeadView().layoutParams
        constraintSet.constrainHeight(getHeadView().id, if (AppSettings.fullMode) 1 else AppData.screenMode)
        constraintSet.applyTo(mRoot)
    }

    /**
     * Valid only for views already added to mRoot, whose LayoutParams are
     * ConstraintLayout.LayoutParams; any other view throws ClassCastException.
     */
    private val View.layoutParams2 get() = layoutParams as ConstraintLayout.LayoutParams
}
