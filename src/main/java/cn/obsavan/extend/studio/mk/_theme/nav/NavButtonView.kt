/*
 * Turns one EON button config into a navigation-bar button. bindItem stores the click, long-press
 * and icon entries in a ButtonItem, then sizes and loads the icon and sets the button's
 * LinearLayout weight and margins. up later recolors the button for the current page. A button
 * whose click action is exactly "M.窗口管理()" is flagged winBtn; only that kind shows its name label
 * and runs an extra activity callback in up.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import android.content.Context
import android.net.Uri
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.camera2.impl.x
import androidx.core.view.isVisible
import app.renroto.JianEval
import app.files.CommonUtils
import app.files.ViewHelper
import cn.wellalix.page.web.WrappedCallbackFunction
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import cn.obsavan.theme.app.Page
import cn.nr19.jian.`object`.EON
import java.io.File

class NavButtonView(context: Context) : FrameLayout(context),PageMover {
    var ttName :TextView
    var icImg : ImageView
    var item: ButtonItem = ButtonItem()
    /**
     * Set by bindItem. While false, the name label stays hidden and up skips the activity
     * callback.
     */
    var winBtn = false

    init {
        item.iconPath = ""
        inflate(context,R.layout.kz_mk_nav_v_btn,this)
        ttName = findViewById(R.id.name)
        ttName.isVisible = false
        icImg = findViewById(R.id.icon)
    }

    fun bindItem(item: EON, p1: (String) -> String) {
        this.item.clickAction = item["点击"]
        this.item.longPressAction = item["长按"]
        this.item.iconPath = item.getStr("图标") ?: ""

        // A missing click action is compared as an empty string, so it never sets winBtn.
        this.winBtn = JianEval.toStr(this.item.clickAction?:"") == "M.窗口管理()"
        if(winBtn){
            ttName.isVisible = true
        }else {
            ttName.isVisible = false
        }

        val iconSize = item.getInt("图标大小")
        // The size is in dp, so 24 becomes dpToPx(24) pixels for both width and height. Absent,
        // zero or negative values keep the layout's own icon size.
        if(iconSize != null && iconSize > 0){
            val iconSize2 = CommonUtils.dpToPx(iconSize)
            
            icImg.layoutParams.width = iconSize2
            icImg.layoutParams.height = iconSize2
            icImg.requestLayout()
        }

        // p1 maps the stored icon path to what is actually loaded, either a file path or a value
        // handed to Widget.setImageView.
        val findIc = p1.invoke(this.item.iconPath)
        // a local file is shown directly, anything else goes through the image loader
        var isFile = false
        try {
            isFile = File(findIc).exists()
        } catch (e: Exception) {
        }
        if (isFile) {
            icImg.setImageURI(Uri.fromFile(File(findIc)))
        } else {
            Widget.setImageView(icImg.context, icImg, findIc, true)
        }

        // The view must already sit in a LinearLayout, or this cast fails.
        val params1 = this.layoutParams as LinearLayout.LayoutParams

        // The weight falls back from "权重" to "z" to 1. Margins are dp values that default to 0.
        params1.weight = item.getFloat("权重") ?: item.getFloat("z") ?: 1f
        params1.leftMargin = CommonUtils.dpToPx(item.int_("左间距",0))
        params1.topMargin = CommonUtils.dpToPx(item.int_("上间距",0))
        params1.rightMargin = CommonUtils.dpToPx(item.int_("右间距",0))
        params1.bottomMargin = CommonUtils.dpToPx(item.int_("下间距",0))
    }


    class ButtonItem(){
        var iconPath = ""
        var clickAction: Any? = null
        var longPressAction: Any? = null
    }

    override fun up(page: Page, backColor: Int, textColor: Int) {
        ttName.setTextColor(textColor)
        ViewHelper.setTint(icImg,textColor)

        if(winBtn){
            App.withActivity { WrappedCallbackFunction(x(this@NavButtonView, 21), 2).invoke(this) }
        }
    }
}
