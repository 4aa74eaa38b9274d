/*
 * A card-shaped navigation item that shows the current page's keyword, name or address and,
 * optionally, a count of ads on the page. applyConfig reads style settings from an EONObj: corner
 * radius, height, day and night backgrounds, text size, alignment, weight and margins. It casts
 * layoutParams to LinearLayout.LayoutParams, so the view must already be attached with those
 * params. up sets the text and badge on every call but only recomputes colors when the given nav
 * background changes. It picks the card color on a normal thread and applies it on the UI thread,
 * using curBackColor and curSearchViewBackColor to skip repeated work.
 */
package cn.obsavan.apps.extend.mk._theme.nav

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.mbrowser.R
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.ColorUtils
import cn.obsavan.toolutils.utils.StringUtils
import cn.obsavan.toolutils.utils.dp

import common.isLightColor

/**
 * 导航项：搜索
 */
class QvNavSearch(context: Context) : CardView(context),ThemeNavItem {
    lateinit var ttAd: TextView
    lateinit var ttName: TextView
    /**
     * A value of 0 means unset; setBackColor turns 0 into the touming color resource.
     */
    var bgDay = 0
    var bgNight = 0
    var displayText2Url = false
    /**
     * Starts as Color.TRANSPARENT (0), so a first up call with backColor 0 returns before touching
     * the colors.
     */
    var curBackColor  =Color.TRANSPARENT
    var curSearchViewBackColor  =Color.TRANSPARENT
    var bgTouming = Color.parseColor("#11ffffff")
    fun applyConfig(lp: EONObj) {
        lp.getInt("圆角")?.let {
            // A negative radius leaves the current radius unchanged.
            if(it >= 0)
                radius = it.dp.toFloat()
        }
        var high = lp.getInt("高度") ?: -1
        // For example, 40 becomes 40.dp, while 0 or a missing value gives -1, which equals
        // LayoutParams.MATCH_PARENT.
        high = if(high> 0) high.dp else -1
        bgNight = (lp["暗底色"] as? String)?.let {
            if(it.isNotEmpty()) ColorUtils.parseColor(it) else 0
        } ?: 0
        bgDay = (lp["底色"] as? String)?.let {
            if(it.isNotEmpty()) ColorUtils.parseColor(it) else 0
        } ?: 0
        // Chosen here by night mode; a later up call may replace it based on how light the nav
        // background is.
        setBackColor(if (AppData.nightMode) bgNight else bgDay)
        lp["字体大小"]?.let {
            if(it is Int){
                ttName.textSize = it.toFloat()
            }
        }
        lp["文本对齐"]?.let {
            if(it is String){
                // Any other string leaves the gravity as it was.
                if(it == "左")
                    ttName.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                else if(it == "中")
                    ttName.gravity = Gravity.CENTER
                else if(it == "右")
                    ttName.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
            }
        }
        lp["显示内容"]?.let {
            // Any value other than "地址" turns URL display off again.
            displayText2Url = it == "地址"
        }
        (layoutParams as LinearLayout.LayoutParams).let {
            // Width 0 lets the weight below decide the horizontal size.
            it.width = 0
            it.height = high
        }
        (layoutParams as LinearLayout.LayoutParams).let {sub->
            sub.weight = lp.getFloat("权重")
                ?: lp.getFloat("z")
                        ?: 1f
            sub.leftMargin = lp.int_("左间距",0).dp
            sub.topMargin = lp.int_("上间距",0).dp
            sub.rightMargin = lp.int_("右间距",0).dp
            sub.bottomMargin = lp.int_("下间距",0).dp
            if(bgDay != 0){
                // Once resolved, these start and end margins take precedence over the left and
                // right margins set above.
                sub.marginStart = 5.dp
                sub.marginEnd = 5.dp
            }
            sub.gravity = Gravity.CENTER_VERTICAL
        }
    }

    override fun up(lp: Page, backColor: Int,textColor:Int) {
        // Priority is keyword, then name (or URL when displayText2Url is set), then URL, then "m";
        // for example, an empty keyword with name "A" shows "A".
        ttName.text = if(!StringUtils.isEmpty(lp.PAGE_KEYWORD)){
            lp.PAGE_KEYWORD
        }else if(!StringUtils.isEmpty(lp.PAGE_NAME)){
            if(displayText2Url){
                lp.PAGE_URL
            }else{
                lp.PAGE_NAME
            }
        }else{
            lp.PAGE_URL ?: "m"
        }

        if(AppConfigUtils.showAdCount && lp.PAGE_AD_SIZE != 0){
            ttAd.text = lp.PAGE_AD_SIZE.toString()
            ttAd.visibility = View.VISIBLE
        }else{
            ttAd.visibility = View.GONE
        }

        // When backColor repeats, a new textColor is ignored as well.
        if(curBackColor == backColor){
            return
        }
        ttName.setTextColor(textColor)
        curBackColor = backColor
        App.runOnNormalThread {
            val c = if(AppConfigUtils.navTransparent){
                bgTouming
            }else{
                // A light nav background gets the day color and a dark one the night color; the
                // transparent-nav setting overrides both with bgTouming.
                if (backColor.isLightColor()) bgDay else bgNight
            }
            App.runOnUi {
                // Skips setting the card color again when it has not changed.
                if(this@QvNavSearch.curSearchViewBackColor != c){
                    this@QvNavSearch.curSearchViewBackColor = c
                    setBackColor(c)
                }
            }

        }
    }

    fun setBackColor(color:Int){
        setCardBackgroundColor(if(color == 0) App.getColor(R.color.touming) else color)
    }

    init {
        // Inflated with no root and added as the card's only child; elevation 0 removes the card
        // shadow.
        val vv = View.inflate(context, R.layout.kz_mk_nav_v_so,null)
        ttAd = vv.findViewById(R.id.ttAd)
        ttName = vv.findViewById(R.id.ttName)
        addView(vv)
        cardElevation = 0f
        ttAd.visibility = View.GONE
        ttName.setTextColor(App.getColor(if (AppData.nightMode) R.color.navBtnColorNight else R.color.navBtnColorDay))
        ttName.text = App.getString(R.string.主页)
    }

}
