/*
 * Builds the navigation bar from its layout: a name label, an ad counter, a divider, a search box
 * and four buttons. bindPage refreshes the label, colors, divider and counter from the current
 * page. setBackColor derives one tint for the buttons and label from the bar color. A separate
 * MfpNav2View, filled through set(), is handed to the touch listener on the name label.
 */
package cn.obsavan.theme.mfp.nav

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.action.DispatchTask
import cn.obsavan.extend.ExtendClickListener
import app.browser.SimpleClickListener
import app.files.CommonUtils
import nav.NavTouchListener
import app.settings.AppSettings
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.mbrowser.R
import cn.obsavan.page.HomePage
import cn.obsavan.page.web.gecko.NavNameLongClickListener
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.isNullOrEmpty
import com.blankj.utilcode.util.ColorUtils

class MfpNavView(context: Context, attributeSet: AttributeSet): FrameLayout(context, attributeSet)
{
    lateinit var mXian: View
    lateinit var mButtonFrame: View
    lateinit var mSearchFrame: LinearLayout

    lateinit var mName: TextView

    lateinit var mAdSign: TextView
    private var backColor: Int = 0
    /**
     * The four buttons bt1 to bt4, retinted together whenever the bar color changes.
     */
    val mButtonList: MutableList<MfpNavBtn> = ArrayList()

    lateinit var mNav2: MfpNav2View

    var nConfigs: MfpNavConfig? = null
    init {
        View.inflate(context, R.layout.mfp_nav, this).let {
            mXian = it.findViewById(R.id.navXian)
            mButtonFrame = it.findViewById(R.id.buttonFrame)
            mSearchFrame = it.findViewById(R.id.navSearchBox)

            mName = it.findViewById(R.id.navName)

            mAdSign = it.findViewById(R.id.navAdSign)
            mAdSign.visibility = GONE

            mButtonList.add(it.findViewById(R.id.bt1))
            mButtonList.add(it.findViewById(R.id.bt2))
            mButtonList.add(it.findViewById(R.id.bt3))
            mButtonList.add(it.findViewById(R.id.bt4))

            mName.setOnClickListener(ExtendClickListener(2))
            mName.setOnLongClickListener(NavNameLongClickListener(this, 1))

            mAdSign.setOnClickListener(SimpleClickListener(5))

            // Null attributes still select the constructor that inflates the five-slot layout.
            mNav2 = MfpNav2View(context, null)
            bindNav2Touch(mNav2)

        }

        // Sentinel so the first setBackColor call is always applied
        backColor = -999
    }

    /**
     * Stores the config and forwards it so the five-slot view updates its icons.
     */
    fun set(configs: MfpNavConfig) {
        this.nConfigs = configs
        mNav2.set(configs)

    }

    // Picks the button tint and search box background that fit the bar color
    private fun setBackColor(color: Int) {
        // Returning early keeps repeated bindPage calls with the same color from reloading
        // drawables.
        if(backColor == color)return
        var e1 = 0
        try {
            // A transparent bar uses the day tint and the transparent search box whatever the
            // color. Otherwise light colors get the day tint and dark ones the night tint. Opaque
            // white (-1) on a first run still gets the night search box.
            if (AppSettings.navbarTransparent) {
                e1 = App.getColor(R.color.navBtnColorDay)
                mSearchFrame.setBackground(context.getDrawable(R.drawable.mfp_nav_searchbox_touming))
            } else if (ColorUtils.isLightColor(color)) {
                e1 = App.getColor(R.color.navBtnColorDay)
                if (color == -1) {
                    if (AppData.isFirstRun) {
                        mSearchFrame.setBackground(context.getDrawable(R.drawable.mfp_nav_searchbox_night))
                    } else {
                        mSearchFrame.setBackground(context.getDrawable(R.drawable.mfp_nav_searchbox))
                    }
                } else {
                    mSearchFrame.setBackground(context.getDrawable(R.drawable.mfp_nav_searchbox))
                }
            } else {
                e1 = App.getColor(R.color.navBtnColorNight)
                mSearchFrame.setBackground(context.getDrawable(R.drawable.mfp_nav_searchbox_night))
            }
        }catch (e2: Exception) {
            e2.printStackTrace()
            return
        }

        try {
            for(btn in mButtonList) {
                btn.setTint(e1)
            }

            mName.setTextColor(e1)
            // backColor is recorded only after the tint is applied, so a failure in the loop
            // leaves it unchanged for a retry.
            backColor = color

            mButtonFrame.setBackgroundColor(color)
        }catch (e2: Exception) {
            e2.printStackTrace()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun bindNav2Touch(view: MfpNav2View) {
        mName.setOnTouchListener(
            NavTouchListener(
                context,
                view,
                AppData.statusBarHeight,
                CommonUtils.dpToPx(13)
            )
        )
    }

    fun bindPage(page: Page) {
        App.runOnNormalThread(DispatchTask(this, 27))
        // The label uses the keyword first, then the name, then the URL, then the literal m. For
        // example, a page with no keyword and the name Docs shows Docs.
        if(!page.PAGE_KEYWORD.isNullOrEmpty()) {
            mName.text = page.PAGE_KEYWORD
        }else{
            mName.text = if(!page.PAGE_NAME.isNullOrEmpty()) page.PAGE_NAME else (page.PAGE_URL ?: "m")
        }

        setBackColor(if(page.PAGE_COLOR_BOTTOM == 0) App.getColor(R.color.back) else page.PAGE_COLOR_BOTTOM)

        // The divider appears only on non-home pages with an opaque bar.
        if (!(page is HomePage) && !AppSettings.navbarTransparent) {
            mXian.visibility = VISIBLE
        } else {
            mXian.visibility = GONE
        }

        // With tips enabled and, say, a PAGE_AD_SIZE of 3, the counter shows 3 and the method
        // returns. Every other case reaches the line that hides the counter.
        if (AppSettings.lanJieTipsEnabled) {
            if (page.PAGE_AD_SIZE != 0) {
                mAdSign.text = page.PAGE_AD_SIZE.toString()
                mAdSign.visibility = VISIBLE
                return
            }
        }
        mAdSign.visibility = View.GONE
    }



    class IntHolder(val value: Int)
}
