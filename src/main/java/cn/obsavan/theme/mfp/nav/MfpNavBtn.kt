/*
 * A navigation button whose click and long-click go to shared listeners, and whose icon and label
 * color can be retinted.
 */
package cn.obsavan.theme.mfp.nav

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.browser.ActionClickListener
import app.files.ViewHelper
import nav.NavBtnLongClickListener
import cn.obsavan.apps.App
import cn.obsavan.apps.data.PageEvent
import cn.obsavan.mbrowser.R

class MfpNavBtn(context: Context, attr: AttributeSet): FrameLayout(context, attr) {
    companion object {
        const val DEFAULT_TYPE = 0
    }
    var btnView: View?=null
    var type: Int = DEFAULT_TYPE

    var longType: Int = DEFAULT_TYPE

    var eventItem: PageEvent? = null

    var textColorInt: Int = 0
    /**
     * btnView is still null here, so this setTint only records the default color in textColorInt.
     */
    init {
        setOnClickListener(ActionClickListener(this, 10))
        setOnLongClickListener(NavBtnLongClickListener(this))
        setTint(App.getColor(R.color.navBtnColor))
    }

    /**
     * An ImageView btnView is tinted directly. Otherwise the icon inside btnView is tinted, and
     * the name text is recolored only when that icon exists. The color is stored even when btnView
     * is null.
     */
    fun setTint(colorInt: Int) {
        this.textColorInt = colorInt
        if(btnView is ImageView) {
            ViewHelper.setTint(btnView as View, colorInt)
        }else{
            btnView?.findViewById<View>(R.id.icon)?.let {
                ViewHelper.setTint(it, colorInt)
                btnView?.findViewById<TextView>(R.id.name)?.setTextColor(colorInt)
            }
        }
    }
}
