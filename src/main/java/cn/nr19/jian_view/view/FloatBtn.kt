/*
 * Shows a floating button face as either a loaded image or a text badge on a colored card, driven
 * by named parameters set from scripts. setPar stores the icon string and triggers repar, which
 * picks the mode from a "t:" prefix and toggles the two child views so only one is visible. The
 * background can also be set directly, and a badge color inside the icon string replaces it.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.parseColorName
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

/**
 * Floating button that shows either an icon or a text badge ("t:text#color").
 */
@SuppressLint("ViewConstructor")
class FloatBtn(context: Context):FrameLayout(context), JianView {
    override var ev = JianViewObjectData()
    init {
        // Must stay above the view fields below, since properties and init blocks initialize in
        // declaration order and findViewById needs the inflated layout.
        inflate(context, R.layout.extend_plugin_floatbtn,this)
    }
    private val cardView:CardView = findViewById(R.id.card)
    private val imgIc:ImageView = findViewById(R.id.img)
    private val ttImg:TextView = findViewById(R.id.textimg)
    private var strImg:String = ""

    override val typeName: String
        get() = "悬浮按钮"

    override fun repar(){
        if(strImg.startsWith("t:")){
            ttImg.visibility = VISIBLE
            imgIc.visibility = GONE
            // For "t:Go#red" the part after the prefix is "Go#red", so t becomes "Go" and color
            // becomes "#red".
            val t = substringBefore(strImg.substring(2), "#") ?: ""
            // the part after the text, i.e. "#color"
            val color = strImg.substring(2 + t.length)
            // A color that fails to parse is only logged, so the badge text is still shown.
            try {
                cardView.setCardBackgroundColor(parseColorName(color))
            } catch (e:Exception){
                e.printStackTrace()
            }
            ttImg.text = t
        } else {
            imgIc.visibility = VISIBLE
            ttImg.visibility = GONE
            JianViewUtils.loadImage(context,imgIc,strImg,true)
        }
    }

    override fun setPar(name: String, value: Any): Any? {
        when(name){
            "图标" -> {
                strImg = value.toString()
                ul { repar() }
            }
            "底色" -> {
                cardView.setCardBackgroundColor(parseColorName(value.toString()))
                return Unit
            }
            else -> {
                return super.setPar(name, value)
            }
        }
        // Icon updates end here with an empty string; the other branches return their own values.
        return ""
    }
}
