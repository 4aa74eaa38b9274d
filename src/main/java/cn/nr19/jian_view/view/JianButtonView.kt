/*
 * Adapts a Material button for scripts: text, hint, size, style and color are exposed as @JianFun
 * methods in overloaded set/get pairs, while the generic setPar path maps the title and text names
 * to the label. Bold and italic are kept as separate flags and merged into one typeface whenever
 * either changes, and the text color keeps its original string so it can be read back.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface

import cn.obsavan.toolutils.utils.parseColorName
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

import com.google.android.material.button.MaterialButton

/**
 * Button view exposed to scripts.
 */
@SuppressLint("ViewConstructor")
class JianButtonView(context: Context) : MaterialButton(context), JianView {
    override var ev = JianViewObjectData()

    override fun setPar(tag: String, value: Any):Any? {
        if(tag == "标题" || tag == "文本"){
            ul { text = JianViewUtils.toStr(value) }
            // Returns the button itself rather than a value, unlike the delegated branch.
            return this
        } else {
            return super.setPar(tag, value)
        }
    }

    @JianFun
    fun 文本(@JianParName("文本") s:String){
        ul { text = s }
    }

    @JianFun
    fun 提示(@JianParName("提示") s:String){
        ul { hint = s }
    }

    @JianFun
    fun 字体大小(@JianParName("大小") s:Int){
        ul { textSize = s.toFloat() }
    }

    @JianFun
    fun 文本():String{
        return text.toString()
    }

    @JianFun
    fun 提示():String{
        return hint.toString()
    }

    @JianFun
    fun 字体大小():Int{
        return textSize.toInt()
    }

    /**
     * Holds the color string as given; it stays empty until 字体颜色 is called, and is what the getter
     * returns.
     */
    var textcolor = ""

    var bold:Boolean = false
    var italic:Boolean = false
    @JianFun
    fun 粗体(@JianParName("粗体")s:Boolean){
        bold = s
        upSize()
    }
    @JianFun
    fun 斜体(@JianParName("斜体")s:Boolean){
        italic = s
        upSize()
    }
    @JianFun
    fun 粗体(): Boolean {
        return bold
    }

    @JianFun
    fun 斜体(): Boolean {
        return italic
    }
    private fun upSize(){
        // Rebuilds the style from both flags, so 粗体(true) then 斜体(true) gives BOLD_ITALIC, and
        // clearing one keeps the other.
        typeface = when{
            bold && italic -> Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
            bold -> Typeface.defaultFromStyle(Typeface.BOLD)
            italic -> Typeface.defaultFromStyle(Typeface.ITALIC)
            else -> Typeface.defaultFromStyle(Typeface.NORMAL)
        }

    }
    @JianFun
    fun 字体颜色(@JianParName("颜色")s:String){
        ul {
            textcolor = s
            setTextColor(parseColorName(s))
        }
    }

    @JianFun
    fun 字体颜色():String{
        return textcolor
    }
    override val typeName: String
        get() = "按钮"

}
