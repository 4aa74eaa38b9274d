package themes

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.WebProgress

import app.files.CommonUtils
import app.page.fragment.TabPagerFragment
import app.settings.AppSettings

/**
 * 默认主题的内容页：状态栏占位、进度条、标签容器与悬浮按钮栏，没有顶栏与底栏
 */
class DefaultThemeContent : TabPagerFragment() {
    private lateinit var mFrame: FrameLayout
    private lateinit var mProgress: WebProgress
    private var floatBtnFrame: LinearLayout? = null

    override fun getContainer(): FrameLayout = mFrame

    override fun getFloatButton(): LinearLayout? = floatBtnFrame

    override fun getProgress(): WebProgress = mProgress

    // 没有可隐藏的顶栏与底栏
    override fun isPageReady(): Boolean = false

    override fun onBindPage() {
    }

    override fun initViews() {
    }

    override fun getView(context: Context): View {
        val root = FrameLayout(context)
        root.setBackgroundColor(App.getColor(R.color.back))

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        // 状态栏占位，与 TFpContent 的顶部一致
        val vHead = View(context).apply {
            id = R.id.fp_head
        }
        content.addView(vHead, -1, if (AppSettings.fullMode) 1 else AppData.screenMode)
        mFrame = FrameLayout(context).apply {
            id = R.id.fp_frame
        }
        content.addView(mFrame, LinearLayout.LayoutParams(-1, 0, 1f))
        root.addView(content, -1, -1)

        mProgress = WebProgress(context, null).apply {
            id = R.id.progress
        }
        root.addView(mProgress, -1, CommonUtils.dpToPx(2))
        mProgress.setColor("#4188d2")
        mProgress.reset()
        mProgress.setWebProgress(100)

        floatBtnFrame = LinearLayout(context).apply {
            id = R.id.floatBtnFrame
            orientation = LinearLayout.VERTICAL
        }
        root.addView(floatBtnFrame)
        return root
    }
}
