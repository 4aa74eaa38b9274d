/*
 * A card view in the navigation bar that shows the current page's keyword, name or URL, plus an
 * optional blocked-ad count badge. The constructor inflates the layout and sets defaults.
 * applyAttributes reads styling from an EON map, sets the day and night backgrounds and rewrites
 * the layout parameters. up runs on each page update to refresh the text and badge. Only when the
 * incoming back color changes does up pick a background on a normal thread and apply it on the UI
 * thread.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.ColorUtils
import com.blankj.utilcode.util.StringUtils
import cn.nr19.jian.`object`.EON
import colors.ColorKit
import cn.obsavan.toolutils.utils.DisplayUtils

class QvNavSearch(ctx: Context) : CardView(ctx), IPageBind {
    lateinit var ttName: TextView
    lateinit var ttAd: TextView

    /**
     * 内容显示为 name 还是 url
     */
    var displayText2Url = false

    /**
     * 该底色在白天模式是的显示效果
     */
    var bgDay: Int = 0

    /**
     * 该底色在夜间模式是的显示效果
     */
    var bgNight: Int = 0

    /**
     * Translucent white, used as the background whenever the nav bar auto-color setting is on.
     */
    var bgTouming = ColorKit.parse("#11ffffff")

    /**
     * Last back color seen by up; it starts at 0, so a first call with a back color of 0 skips the
     * text color and background update.
     */
    var curBackColor = 0

    init {
        val v = View.inflate(ctx,R.layout.kz_mk_nav_v_so,null)

        ttName = v.findViewById(R.id.ttName)
        ttAd = v.findViewById(R.id.ttAd)

        addView(v)

        cardElevation = 0f

        ttAd.visibility = View.GONE

        ttName.apply {
            setTextColor( if(AppData.nightMode) App.getColor(R.color.navBtnColorNight) else App.getColor(R.color.navBtnColorDay) )

            text = App.getString2(R.string.主页)
        }
    }

    /**
     * 通过 eon 参数，设置控件样式
     *
     */
    fun applyAttributes(eon: EON) {
        // 圆角
        eon.getInt("圆角")?.run {
            // A negative value is ignored and the current radius is kept; 0 gives square corners.
            if(this < 0) return@run

            radius = DisplayUtils.dpToPx(this).toFloat()
        }

        // 高度
        val high = eon.getInt("高度")?.run {
            // A missing key, or a value of 0 or less, falls back to MATCH_PARENT.
            if(this <= 0) return@run null

            DisplayUtils.dpToPx(this)
        }?:ViewGroup.LayoutParams.MATCH_PARENT

        // 暗色底色
        bgNight = eon["暗色底色"].run {
            // A non-string or empty value gives 0, which setBackColor shows as transparent.
            if(this is String && length > 0 ) ColorUtils.parseColor(this) else 0
        }

        // 底色
        bgDay = eon["底色"]?.run {
            if(this is String && length > 0 ) ColorUtils.parseColor(this) else 0
        }?:0

        // Set at once from the global night flag; up may later replace it based on the page color.
        setBackColor( if(AppData.nightMode) bgNight else bgDay )

        // 字体大小
        val size = eon["字体大小"]
        // Only an Int is used; a size of any other type is ignored.
        if(size is Int) {
            ttName.textSize = size.toFloat()
        }

        //文本对齐
        eon["文本对齐"]?.run {
            when(this) {
                "左" -> ttName.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                "中" -> ttName.gravity = Gravity.CENTER
                "右" -> ttName.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            }
        }

        //显示内容
        eon["显示内容"]?.run {
            // Any value other than "地址" switches back to showing the name.
            displayText2Url = this == "地址"
        }

        // This cast fails unless the view already has LinearLayout parameters, so it must be added
        // to a LinearLayout before this call.
        val ps = layoutParams as LinearLayout.LayoutParams
        // A width of 0 lets the weight share out horizontal space; the weight tries "权重", then
        // "z", then 1.
        ps.width = 0
        ps.height = high

        // 权重
        ps.weight = eon.getFloat("权重")?:eon.getFloat("z")?:1f

        // 左间距
        ps.leftMargin = DisplayUtils.dpToPx(eon.int_("左间距",0))
        ps.topMargin = DisplayUtils.dpToPx(eon.int_("上间距",0))

        //右间距
        ps.rightMargin = DisplayUtils.dpToPx(eon.int_("右间距",0))
        ps.bottomMargin = DisplayUtils.dpToPx(eon.int_("下间距",0))

        // A non-zero day color sets the start and end margins to 5 dp, and these take precedence
        // over the left and right margins set above.
        if(bgDay != 0) {
            val dd = DisplayUtils.dpToPx(5)
            ps.marginStart = dd
            ps.marginEnd = dd
        }

        ps.gravity = Gravity.CENTER_VERTICAL
    }

    fun setBackColor(color: Int) {
        // 0 means no color and maps to the transparent resource.
        if(color == 0) {
            setCardBackgroundColor( App.getColor(R.color.touming))
        }else{
            setCardBackgroundColor(color)
        }
    }

    override fun up(lp: Page, backColor: Int, textColor: Int) {
        // Priority is keyword, then name (or URL when displayText2Url is set), then URL, then "m"
        // if the URL is null.
        if( !StringUtils.isEmpty(lp.PAGE_KEYWORD) ) {
            ttName.text = lp.PAGE_KEYWORD
        }else if( !StringUtils.isEmpty(lp.PAGE_NAME) ) {
            if(displayText2Url) {
                ttName.text = lp.PAGE_URL
            }else{
                ttName.text = lp.PAGE_NAME
            }
        }else {
            ttName.text = lp.PAGE_URL ?: "m"
        }

        // The badge shows only when hints are enabled and the count is non-zero.
        if( AppConfigUtils.enLanJieTiShi == false || lp.PAGE_AD_SIZE == 0) {
            ttAd.visibility = View.GONE
        }else{
            ttAd.text = lp.PAGE_AD_SIZE.toString()
            ttAd.visibility = View.VISIBLE
        }

        // The text color and background are reapplied only when the back color differs from the
        // last call.
        if(curBackColor == backColor) return
        ttName.setTextColor(textColor)
        this.curBackColor = backColor

        App.runOnNormalThread {
            val useBlockAd = AppConfigUtils.enableUserAd
            // For example, with auto color on the result is bgTouming; otherwise a light page
            // color gives bgDay and a dark one gives bgNight.
            val bgColor = if(AppConfigUtils.navBarAutoColor) bgTouming else if( ColorKit.isLight(backColor) ) bgDay else bgNight

            App.runOnUi{
                // Skips setting the card again when the chosen color matches the one already
                // applied.
                if(curSearchViewBackColor != bgColor) {
                    curSearchViewBackColor = bgColor
                    setBackColor(bgColor)
                }
            }
        }
    }

    var curSearchViewBackColor = 0

}
