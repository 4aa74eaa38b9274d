/*
 * A card-shaped navigation-bar slot that shows the current page's keyword, name or URL, plus an
 * optional blocked-ad count. applyConfig reads the radius, height, colors, font, alignment and
 * display mode from an EON config and sizes the card inside its LinearLayout parent, so the card
 * must be added there first. up runs on each page update to refresh the texts, and it recolors
 * only when the background color changes.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import app.callback.ViewUpdateTask
import app.files.CommonUtils
import app.settings.AppSettings
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.mbrowser.R
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.obsavan.toolutils.utils.parseColorName
import cn.nr19.jian.`object`.EON

class NavCardView(context: Context) : CardView(context), PageMover {
    lateinit var ttName : TextView
    lateinit var ttAd : TextView
    @JvmField
    var curSearchViewBackColor = 0
    var displayText2Url = false
    @JvmField
    @ColorInt
    var bgDay = 0
    @JvmField
    @ColorInt
    var bgNight = 0
    @ColorInt
    var curBackColor = 0

    @JvmField
    var bgTouming = Color.parseColor("#11ffffff")
    /**
     * The layout is inflated without a root and then added explicitly as a child of the card.
     */
    init {
        val view = inflate(context, R.layout.kz_mk_nav_v_so,null)
        ttAd = view.findViewById<TextView>(R.id.ttAd)!!;
        ttName = view.findViewById<TextView>(R.id.ttName)!!
        addView(view)

        cardElevation = 0.0f
        ttAd.isVisible = false

        // The night color is chosen while AppData.isFirstRun is true, which is the same flag
        // applyConfig uses to pick bgNight over bgDay.
        ttName.setTextColor(App.getColor(if(AppData.isFirstRun) R.color.navBtnColorNight else R.color.navBtnColorDay))
        ttName.text = App.getString2(R.string.主页)
    }

    fun applyConfig(item: EON){

        val radius = item.getInt("圆角")
        if(radius != null && radius >= 0){
            setRadius(CommonUtils.dpToPx(radius).toFloat())
        }

        // -1 equals MATCH_PARENT and is kept when the config gives no positive height; a height of
        // 50 becomes dpToPx(50) pixels.
        var dpHeight = -1
        val height = item.getInt("高度")
        if(height != null && height > 0){
            dpHeight = CommonUtils.dpToPx(height)
        }

        val bgNight2 = item["暗色底色"]
        // An empty or non-string color becomes 0, which setBackColor replaces with
        // R.color.touming.
        bgNight = if(bgNight2 is String && bgNight2.isNotEmpty()){
            parseColorName(bgNight2)
        }else{
            0
        }

        val bgDay2 = item["底色"]
        bgDay = if(bgDay2 is String && bgDay2.isNotEmpty()){
            parseColorName(bgDay2)
        }else{
            0
        }
        setBackColor(if(AppData.isFirstRun) bgNight else bgDay)

        val fontSize = item["字体大小"]
        // Only an Int value applies, and TextView.textSize reads it as sp.
        if(fontSize is Int){
            ttName.textSize = fontSize.toFloat()
        }

        val gravity = item["文本对齐"]
        if(gravity is String){
            // Any value other than the three listed leaves the current gravity unchanged.
            when(gravity){
                "左" ->
                    ttName.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                "中" ->
                    ttName.gravity = Gravity.CENTER
                "右" ->
                    ttName.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            }
        }

        val disStr = item["显示内容"]
        // A missing entry keeps the previous mode; any present value other than "地址" turns URL
        // display off.
        if(disStr != null){
            displayText2Url = disStr == "地址"
        }

        // params1 and params2 are the same LayoutParams object. A width of 0 with a weight makes
        // the parent share its leftover width by weight.
        val params1 = this.layoutParams as LinearLayout.LayoutParams
        params1.width = 0
        params1.height = dpHeight

        val params2 = this.layoutParams as LinearLayout.LayoutParams
        params2.weight = item.getFloat("权重") ?: item.getFloat("z") ?: 1f
        params2.leftMargin = CommonUtils.dpToPx(item.int_("左间距",0))
        params2.topMargin = CommonUtils.dpToPx(item.int_("上间距",0))
        params2.rightMargin = CommonUtils.dpToPx(item.int_("右间距",0))
        params2.bottomMargin = CommonUtils.dpToPx(item.int_("下间距",0))

        // Only a nonzero day color adds 5dp start and end margins; a night color alone does not.
        if(bgDay != 0){
            val m = CommonUtils.dpToPx(5)
            params1.marginStart = m
            params1.marginEnd = m
        }
        params1.gravity = Gravity.CENTER_VERTICAL


    }



    /**
     * Zero is treated as no color and falls back to R.color.touming instead of being applied
     * directly.
     */
    fun setBackColor(@ColorInt color: Int){
        if(color == 0){
            setCardBackgroundColor(App.getColor(R.color.touming))
        }else{
            setCardBackgroundColor(color)
        }

    }

    override fun up(page: Page, backColor: Int, textColor: Int) {
        // The text priority is keyword first, then name (or URL when displayText2Url is set), then
        // URL, with "m" shown when the URL is null.
        if(!page.PAGE_KEYWORD.isNullOrEmpty()){
            ttName.text = page.PAGE_KEYWORD
        } else if(!page.PAGE_NAME.isNullOrEmpty()) {

            if(displayText2Url) {
                ttName.text = page.PAGE_URL
            }else{
                ttName.text = page.PAGE_NAME
            }
        }else{
            ttName.text = page.PAGE_URL ?: "m"
        }
        if(AppSettings.lanJieTipsEnabled && page.PAGE_AD_SIZE != 0){
            this.ttAd.text = page.PAGE_AD_SIZE.toString()
            this.ttAd.isVisible = true
        }else{
            this.ttAd.isVisible = false
        }
        // curBackColor starts at 0, so a first call with backColor 0 also returns here and leaves
        // the text color unchanged. The texts above still refresh on every call.
        if(curBackColor == backColor){
            return
        }
        ttName.setTextColor(textColor)
        curBackColor = backColor
        App.runOnSecondaryThread { ViewUpdateTask(this, backColor,2).invoke() }
    }


}
