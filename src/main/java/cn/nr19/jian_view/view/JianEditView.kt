/*
 * An editable text field whose properties scripts read and set through paired getter and setter
 * functions. Each setter runs its Android changes inside `ul`. Bold and italic are kept as two
 * separate flags and merged by `upSize` into one typeface, so they can be set in either order.
 * Colour and input type are stored as the strings the script passed, so their getters return those
 * strings instead of the converted Android values. `pFun` handles one-argument `文本` and `标题` calls
 * itself and passes every other call to the inherited handler.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import androidx.appcompat.widget.AppCompatEditText
import cn.obsavan.toolutils.utils.parseColorName
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

@SuppressLint("ViewConstructor")
class JianEditView(
    c: Context
) : AppCompatEditText(c), JianView {

    override var ev: JianViewObjectData = JianViewObjectData()

    override val typeName: String
        get() = "编辑框"

    @JianVar
    fun 标题() = this.text.toString()
    @JianFun
    fun 标题(@JianParName value: String) = ul { setText(value) }
    @JianVar
    fun 文本() = this.text.toString()
    @JianVar
    fun 文本(@JianParName(name = "文本") s: String) = ul {
        setText(s)
        // Puts the cursor after the last character, since `s.length` is the length of the text
        // just set.
        setSelection(s.length)
    }

    /**
     * Both flags are kept because each change rebuilds the typeface from both of them, so clearing
     * one flag keeps the other.
     */
    var bold: Boolean = false
    var italic: Boolean = false

    @JianVar
    fun 粗体() = bold
    @JianVar
    fun 粗体(@JianParName(name = "粗体") s: Boolean) {
        bold = s
        upSize()
    }
    @JianVar
    fun 斜体() = italic
    @JianVar
    fun 斜体(@JianParName(name = "斜体") s: Boolean) {
        italic = s
        upSize()
    }

    /**
     * Maps the two flags to one of four default styles. For example, bold set and italic cleared
     * gives BOLD, and both set gives BOLD_ITALIC.
     */
    private fun upSize(){ ul {
        setTypeface(if (bold && italic) Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
        else if (bold) Typeface.defaultFromStyle(Typeface.BOLD)
        else if (italic) Typeface.defaultFromStyle(Typeface.ITALIC)
        else  Typeface.defaultFromStyle(Typeface.NORMAL))
    } }

    @JianVar
    fun 字体大小() = textSize.toInt()
    @JianVar
    fun 字体大小(@JianParName(name = "大小") s: Int) = ul { textSize = s.toFloat() }

    @JianVar
    fun 字体颜色() = textcolor
    @JianVar
    fun 字体颜色(@JianParName(name = "颜色") s: String) = ul {
        // Keeps the colour name as given, so `字体颜色()` returns this string rather than the parsed
        // colour number.
        textcolor = s
        setTextColor(parseColorName(s))
    }

    @JianVar
    fun 提示(): String = hint.toString()
    @JianVar
    fun 提示(@JianParName(name = "提示") s: String) = ul { hint = s }

    /**
     * An alias that forwards to `输入类型`, so both names store the value and apply it the same way.
     */
    @JianFun
    fun 输入模式(@JianParName value: String) = ul { 输入类型(value) }

    @JianVar
    fun 输入类型() = inputtype
    @JianFun
    fun 输入类型(@JianParName(name = "类型") s: String) = ul {
        // The raw string is stored, but the match below uses the value returned by
        // `JianViewUtils.toStr`. Any unmatched name falls back to plain text. For example, "密码"
        // gives text with password masking, and "只读" gives TYPE_NULL.
        inputtype = s
        val typ = when(JianViewUtils.toStr(s)) {
            "数值","数字" -> InputType.TYPE_CLASS_NUMBER
            "日期" -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
            "日期时间" -> InputType.TYPE_CLASS_DATETIME
            "时间" -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME
            "密码" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            "密码可见" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            "只读" -> InputType.TYPE_NULL
            "数字密码" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            "手机号码" -> InputType.TYPE_CLASS_PHONE
            else -> InputType.TYPE_CLASS_TEXT
        }
        inputType = typ
    }

    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        // a single-argument call to 文本 or 标题 sets the text and moves the cursor to its end
        if (pars.size == 1) {
            val o = pars[0]
            if (name == "文本" || name == "标题") {
                文本(o.toString())
                // Returns true here instead of the setter's own result.
                return true
            }
        }
        return super.pFun(data, name, pars)
    }

    /**
     * Both stay empty until their setters run, so the getters return "" before then.
     */
    var textcolor: String = ""
    var inputtype: String = ""
}
