/*
 * Exposes a Material radio button to the script layer, where each annotated 函数 pair shares one
 * name: the version with a parameter sets a property and the one without reads it back. Bold and
 * italic are kept as two flags and merged into a single typeface whenever either changes. The
 * checked-change event is wired in addListener, which runs the script node when the state flips;
 * any other event name goes to the JianView default.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.parseColorName
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils
import com.google.android.material.radiobutton.MaterialRadioButton
import app.renroto.JianEval

@SuppressLint("ViewConstructor")
class JianRadioButton(_c: Context) : MaterialRadioButton(_c),JianView {
    override var ev = JianViewObjectData()

    override val typeName: String
        get() = "单选框"

    /**
     * Both flags are stored because a typeface carries one style, so 粗体(true) followed by 斜体(true)
     * must give BOLD_ITALIC rather than dropping the bold.
     */
    var bold = false
    var italic = false

    /**
     * Rebuilds the typeface from both flags using the default family, so any other family set on
     * this view is replaced each time.
     */
    private fun upSize(){
        typeface = if(bold && italic){
            Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
        }else if(bold){
            Typeface.defaultFromStyle(Typeface.BOLD)
        }else if(italic){
            Typeface.defaultFromStyle(Typeface.ITALIC)
        }else{
            Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    @JianFun
    fun 粗体(@JianParName(name = "粗体") b: Boolean){
        bold = b
        upSize()
    }

    @JianFun
    fun 斜体(@JianParName(name = "斜体") b: Boolean){
        italic = b
        upSize()
    }

    @JianFun
    fun 选中(@JianParName(name = "选中") b:Boolean){
        ul{
            isChecked = b
        }
    }

    @JianVar
    fun 选中() = isChecked

    @JianFun
    fun 字体颜色(@JianParName(name = "颜色")colorName: String){
        ul{
            // The raw name is kept because the getter returns this string, not the parsed color
            // int.
            textcolor = colorName
            setTextColor(parseColorName(colorName))
        }
    }
    @JianFun
    fun 字体大小(@JianParName(name = "大小") size: Int){
        ul{
            // setTextSize(Float) takes scaled pixels, while the getter reads textSize in pixels
            // and truncates it.
            textSize = size.toFloat()
        }
    }

    @JianFun
    fun 提示(@JianParName(name = "提示")s: String){
        ul{
            hint = s
        }
    }

    @JianFun
    fun 文本(@JianParName(name = "文本") text: String){
        ul{
            setText(text)
        }
    }

    @JianFun
    fun 标题(@JianParName(name = "标题")text: String){
        ul{
            // This shares the same text as 文本; the only difference is that the value passes
            // through toStr first, and both getters read the same text.
            setText(JianViewUtils.toStr(text))
        }
    }
    @JianFun
    fun 最大行数(@JianParName(name = "行数") line: Int){
        ul{
            // Only exactly 1 enables single-line mode; every other value turns it off. It is set
            // first, because turning it off lifts the line limit.
            if(line == 1){
                setSingleLine(true)
            }else{
                setSingleLine(false)
            }
            // setLines fixes the height at exactly that many lines, not just a maximum.
            setLines(line)
        }
    }

    /**
     * Only 字体颜色 updates this, so the getter returns an empty string until a color has been set.
     */
    var textcolor = ""
    @JianVar
    fun 字体大小() = textSize.toInt()
    @JianVar
    fun 字体颜色() = textcolor
    @JianVar
    fun 提示() = hint.toString()
    @JianVar
    fun 文本() = text.toString()
    @JianVar
    fun 标题() = text.toString()

    // Declares the event for scripts; the handler itself is attached in addListener
    @JianEvent
    fun 选中状态改变(@JianParName(name = "是否选中") b: Boolean){

    }
    /**
     * Setting a listener replaces the previous one, so registering the event twice keeps only the
     * last handler. It fires on both checking and unchecking, including changes made through 选中.
     */
    override fun addListener(fName: String, call: J2Node, api: JianLeiApi) {
        if(fName == "选中状态改变"){
            ul{
                setOnCheckedChangeListener { buttonView, _ ->
                    JianEval.runCodeQuietly(call, JianLei2(api, DisplayUtils.getScreenX(buttonView), DisplayUtils.getScreenY(buttonView)))
                }
            }
            // Returning here keeps the handled name from also reaching the default implementation.
            return
        }
        super.addListener(fName, call, api)
    }
}
