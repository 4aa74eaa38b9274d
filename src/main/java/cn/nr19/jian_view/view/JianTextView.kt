/*
 * Wraps an Android text view as a scriptable view in which paired methods of the same name either
 * set or read the text, hint, size, colour and bold/italic style. The setters pass their view
 * changes through ul. Bold and italic are held as two separate flags and merged into one typeface
 * on every change. The colour string is stored beside the view so it can be read back. pFun sends
 * a one-argument call named 文本 or 标题 to the text setter and hands every other call to the
 * inherited JianView handling.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import androidx.appcompat.widget.AppCompatTextView
import cn.obsavan.toolutils.utils.parseColorName
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian_view.JianView

@SuppressLint("ViewConstructor")
class JianTextView(context: Context):AppCompatTextView(context), JianView {

    override val typeName: String
        get() = "文本框"

    override var ev = JianViewObjectData()

    @JianFun
    fun 字体大小(@JianParName(name = "大小") s:Int){

        // The Int is converted to Float for the textSize setter, and the matching getter truncates
        // the current size back to an Int.
        ul { textSize = s.toFloat() }
    }

    @JianVar
    fun 字体大小():Int{
        return textSize.toInt()
    }

    @JianFun
    fun 字体颜色(@JianParName(name = "颜色") s:String){
        ul {
            // The raw colour string is kept because the view only holds the parsed colour, and
            // 字体颜色() returns this string.
            textcolor = s
            setTextColor(parseColorName(s))
        }
    }

    var textcolor = ""

    @JianVar
    fun 字体颜色(): String {
        return textcolor
    }
    @JianFun
    fun 提示(@JianParName(name = "提示") s:String) { ul { hint = s } }

    @JianVar
    fun 提示():String{
        // Returns an empty string when no hint is set.
        return hint?.toString() ?: ""
    }

    @JianFun
    fun 文本(@JianParName(name = "标题") s:String):Boolean{
        ul { text = s }
        return true
    }

    var bold = false
    var italic = false


    /**
     * Rebuilds the typeface from both flags so that setting one style keeps the other. For
     * example, bold=true and italic=false gives BOLD. It always uses the default font family.
     */
    private fun upSize(){
        typeface = when {
            bold&&italic -> Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
            bold -> Typeface.defaultFromStyle(Typeface.BOLD)
            italic -> Typeface.defaultFromStyle(Typeface.ITALIC)
            else -> Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    @JianFun
    fun 斜体(@JianParName(name = "斜体") s:Boolean){
        italic = s
        upSize()
    }
    @JianVar
    fun 斜体(): Boolean {
        return italic
    }
    @JianFun
    fun 粗体(@JianParName(name = "粗体") s:Boolean){
        bold = s
        upSize()
    }
    @JianVar
    fun 粗体(): Boolean {
        return bold
    }
    @JianVar
    fun 文本(): String {
        return text.toString()
    }

    /**
     * Has the same effect as 文本 and always returns true.
     */
    fun 标题(@JianParName(name = "标题") s:String):Boolean{
        ul { text = s }
        return true
    }

    fun 标题(): String {
        return text.toString()
    }

    // a single-argument call to 文本 or 标题 sets the text
    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        // Any other argument count or name falls through to the inherited handling. The argument
        // goes through toString, so 5 becomes "5".
        if (pars.size == 1) {
            val o = pars[0]
            if (name == "文本" || name == "标题") {
                文本(o.toString())
                return true
            }
        }
        return super.pFun(data, name, pars)
    }
}
