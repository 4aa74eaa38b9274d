/*
 * Builds the content view from mfp_layout and caches its children in lateinit fields, which the
 * container, progress and float-button getters return, so getView must run before any of them.
 * loadNavConfig reads a stored JSON nav configuration, falls back to defaults and hands the same
 * object to both nav views. applyPageColors, initViews, onBindPage and isPageReady all read or
 * change mNav's visibility, so the nav bar's shown or hidden state is shared across these calls.
 */
package cn.obsavan.theme.mfp

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.WebProgress
import cn.obsavan.theme.app.Page
import app.page.fragment.TabPagerFragment
import cn.obsavan.theme.mfp.nav.MfpNav2View
import cn.obsavan.theme.mfp.nav.MfpNavConfig
import cn.obsavan.theme.mfp.nav.MfpNavView
import cn.obsavan.toolutils.utils.SlideAnimations
import app.files.CommonUtils
import com.google.gson.Gson

/**
 * The default theme's content page: wires the mfp layout's views into what TabPagerFragment reads,
 * and shows and hides the nav bar.
 */
class MFpContent : TabPagerFragment() {

    /**
     * Accessing any of these lateinit fields before getView has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRoot: View
    lateinit var mNav: MfpNavView
    lateinit var mNav2: MfpNav2View
    lateinit var mFrame: FrameLayout
    lateinit var mProgress: WebProgress
    lateinit var mFloatBtnFrame: LinearLayout

    override fun getContainer(): FrameLayout = mFrame

    override fun getProgress(): WebProgress = mProgress

    override fun getFloatButton(): LinearLayout = mFloatBtnFrame

    @SuppressLint("ClickableViewAccessibility")
    override fun getView(context: Context): View {

        mRoot = View.inflate(context,R.layout.mfp_layout,null)

        mNav = mRoot.findViewById(R.id.mfpNav)
        mNav2 = mRoot.findViewById(R.id.mfpNav2)
        // Needs both nav views, so it must follow both lookups.
        mNav.bindNav2Touch(mNav2)

        mFrame = mRoot.findViewById(R.id.mfpContent)
        mProgress = mRoot.findViewById(R.id.mfpProgress)
        mFloatBtnFrame = mRoot.findViewById(R.id.floatBtnFrame)

        loadNavConfig()

        mProgress.setColor("#4188d2")
        mProgress.show()
        // The bar is set to full progress right after it is shown.
        mProgress.setWebProgress(100)

        return mRoot
    }

    override fun onStart() {
        super.onStart()
    }

    // Hides the nav bar (a fling up, MainActivity); the visibility check keeps the slide from running on a hidden bar.
    override fun initViews() {
        if(mNav.visibility == View.VISIBLE)
            SlideAnimations.hideWithSlide(mNav,null)
    }

    // Shows the nav bar again (a fling down).
    override fun onBindPage() {
        if(mNav.visibility == View.GONE)
            SlideAnimations.showWithSlide(mNav,null)
    }

    /**
     * True only while the nav bar is GONE; an INVISIBLE bar returns false.
     */
    override fun isPageReady(): Boolean = mNav.visibility == View.GONE

    override fun applyPageColors(page: Page) {

        // With no current page, any page gets through; with one, only that same page does.
        val p = currentPage
        if(p != null) {
            if(page != p) return
        }

        // The work is posted through App.runOnUi; off the main thread the call re-enters itself
        // through runOnUi, so the checks below run from there.
        if(CommonUtils.isMainThread()) {
            App.Companion.runOnUi {
                // A blank page with an empty name leaves colors and nav untouched.
                if (page.PAGE_URL == "about:blank" && page.PAGE_NAME == "") return@runOnUi
                super.applyPageColors(page)

                mNav.bindPage(page)

                if (mNav.visibility == View.GONE) {
                    // The hidden bar comes back only for the m:home page or when hideNavBar is
                    // off.
                    if(page.PAGE_URL == "m:home" || !AppConfigUtils.hideNavBar)
                    mNav.visibility = View.VISIBLE
                }
            }
        }else {
            App.Companion.runOnUi {
                applyPageColors(page)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun loadNavConfig() {
        // A parse failure gives a fresh MfpNavConfig.
        var conf = try {
            val json = ConfStore.getString("mfpNavConfig", "")
            Gson().fromJson(json, MfpNavConfig::class.java)
        }catch (e: Exception){
            MfpNavConfig()
        }

        // Gson returns null for an empty string, which is the stored default here.
        if(conf == null)
            conf = MfpNavConfig()
        // A zero in u1 or u3 counts as unset, and every listed field is overwritten, not only the
        // zero ones.
        if (conf.u1 == 0 || conf.u3 == 0) {
            // 默认配置
            conf.u1 = 1
            conf.u2 = 2
            conf.u3 = 3
            conf.u4 = 4

            conf.v1 = 2
            conf.v2 = 7
            conf.v3 = 3
            conf.v4 = 8
            conf.v5 = 10

            conf.f1 = 32

            conf.f0 = 0
            conf.f2 = 0
            conf.f3 = 0
            conf.f4 = 0
        }
        // Both views receive the same instance.
        mNav.set(conf)
        mNav2.set(conf)
    }
}
