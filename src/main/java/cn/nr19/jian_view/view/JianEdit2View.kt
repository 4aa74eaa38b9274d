/*
 * An editable text view for the Jian script layer: a FloatLabeledEditText container holds an inner
 * EditText, added in init, and every setter and getter acts on that inner field. The bold and
 * italic flags are stored and combined into one typeface by upSize, so the two setters can be
 * called in either order. The color and input-type names are kept as the strings passed in, so the
 * getters return those names, not values read back from the widget.
 */
package cn.nr19.jian_view.view

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.widget.EditText
import cn.obsavan.toolutils.utils.parseColorName
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

/**
 * - 输入类型,
 * - 粗体,
 * - 斜体,
 * - 大小,
 * - 文字颜色,
 * - 提示,
 * - 标题
 */
class JianEdit2View(context: Context?) : FloatLabeledEditText(context,null),JianView {

    override var ev = JianViewObjectData()

    override val typeName: String
        get() = "编辑框2"

    //粗体
    var bold = false

    var italic = false

    var textcolor = ""

    var inputtype = ""

    val mText = EditText(context)

    /**
     * The "对齐"/"重力" and "标题" tags are handled here and return this; any other tag returns whatever
     * the inherited setPar returns.
     */
    override fun setPar(tag: String, value: Any): Any? {
        when(tag) {
            "对齐","重力"-> ul { mText.gravity = JianViewUtils.parseGravity(value) }
            "标题" -> ul { mText.setText(JianViewUtils.toStr(value)) }
            else -> {
                return super.setPar(tag,value)
            }
        }
        return this
    }

    /**
     * Chooses one of four default typefaces from both flags, e.g. bold=true with italic=false
     * gives BOLD; it does not change text size.
     */
    private fun upSize() {
        mText.typeface = if (bold && italic){
            Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
        }else if (bold) {
            Typeface.defaultFromStyle(Typeface.BOLD)
        } else if (italic) {
            Typeface.defaultFromStyle(Typeface.ITALIC)
        } else {
            Typeface.defaultFromStyle(Typeface.NORMAL)
        }

    }

    init {
        addView(mText)
    }

    /**
     * Reads the same inner text as 文本(), because the "标题" tag in setPar writes to mText.
     */
    @JianVar
    fun 标题() = mText.text.toString()

    @JianFun
    fun 粗体(@JianParName(name = "粗体") pBool: Boolean) {
        bold = pBool
        upSize()
    }

    @JianFun
    fun 斜体(@JianParName(name = "斜体") pBool: Boolean) {
        italic =pBool
        upSize()
    }

    @JianFun
    fun 文本(@JianParName(name = "文本") pstr: String) = ul {
        mText.setText(pstr)
        // Puts the cursor after the new text, e.g. "abc" leaves it at index 3.
        mText.setSelection(pstr.length)
    }

    @JianFun
    fun 字体大小(@JianParName(name = "大小") pNum: Int) = ul {
        // The one-argument setTextSize takes sp units.
        mText.setTextSize(pNum.toFloat())
    }

    @JianFun
    fun 字体颜色(@JianParName(name = "颜色") pstr: String) = ul {
        textcolor = pstr
        mText.setTextColor(parseColorName(textcolor))
    }

    @JianFun
    fun 提示(@JianParName(name = "提示") pstr: String) = ul {
        // Sets the hint on the floating-label container and on the inner field; 提示() reads only
        // the inner one.
        setHint(pstr)
        mText.hint = pstr
    }

    @JianFun
    fun 输入类型(@JianParName(name = "类型") pstr: String) = ul {
        // Stores the raw name before mapping, so 输入类型() returns e.g. "密码" rather than the
        // InputType flags.
        inputtype = pstr
        // Unknown names fall back to plain text.
        mText.inputType = when(JianViewUtils.toStr(pstr)) {
            "只读"-> InputType.TYPE_NULL
            "数值","数字" -> InputType.TYPE_CLASS_NUMBER
            "手机号码" -> InputType.TYPE_CLASS_PHONE
            "数字密码" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            "日期时间" -> InputType.TYPE_CLASS_DATETIME
            "日期" -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
            "时间" -> InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME
            "密码" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            "密码可见" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            else -> InputType.TYPE_CLASS_TEXT
        }
    }

    @JianVar
    fun 斜体(): Boolean = italic

    @JianVar
    fun 粗体(): Boolean = bold

    /**
     * textSize is in pixels and is truncated here, so on a scaled screen the value read back
     * differs from the sp number set.
     */
    @JianVar
    fun 字体大小(): Int = mText.textSize.toInt()

    @JianVar
    fun 字体颜色(): String = textcolor

    @JianVar
    fun 提示(): String = mText.hint.toString()

    @JianVar
    fun 文本(): String = mText.text.toString()

    @JianVar
    fun 输入类型(): String = inputtype

}
