/*
 * Adapts a MaterialCheckBox as a script view named "多选框", pairing each @JianFun setter with a
 * @JianVar getter of the same name. addListener binds the "选中状态改变" key to a check-change listener.
 * That listener runs the script node with a JianLei2 holding the new state and the button's screen
 * x and y, and other keys go to the JianView default. Bold and italic are kept as two flags that
 * upSize merges into one typeface, and the color name is stored so it can be read back.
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
import com.google.android.material.checkbox.MaterialCheckBox
import app.renroto.JianEval

@SuppressLint("ViewConstructor")
class JianCheckbox(context: Context): MaterialCheckBox(context),JianView {

    override fun addListener(key: String, value: J2Node, data: JianLeiApi) {
        when(key) {
            "选中状态改变" -> {
                ul {
                    // Setting this replaces any earlier listener, so only the last bound node
                    // runs, and it also fires when 选中 changes the state from script.
                    setOnCheckedChangeListener{ button, isChecked ->
                        val lei = JianLei2(data,value, isChecked)
                        lei.setConf("x",DisplayUtils.getScreenX(button))
                        lei.setConf("y",DisplayUtils.getScreenY(button))
                        JianEval.runCodeQuietly(value, lei)
                    }
                }
            }
            else -> super.addListener(key, value, data)
        }
    }
    override var ev = JianViewObjectData()

    /**
     * Holds the color name as given, and reads back as an empty string until 字体颜色 is called.
     */
    var textcolor = ""

    override val typeName: String
        get() {
        return "多选框"
    }

    /**设置是否选中 */
    @JianFun
    fun 选中(@JianParName(name = "选中") sel: Boolean) {
        ul {
            isChecked = sel
        }
    }

    /*选中状态发生改变触发，新状态：是否选中 */
    @JianEvent
    fun 选中状态改变(@JianParName(name = "是否选中") sel: Boolean) {

    }

    @JianFun
    fun 文本(@JianParName(name = "文本") value: String) {
        ul {
            text = value
        }
    }


    @JianFun
    fun 提示(@JianParName(name = "提示") value: String) {
        ul {
            hint = value
        }
    }


    @JianFun
    fun 字体大小(@JianParName(name = "大小") value: Int) {
        ul {
            // This setter takes sp, but 字体大小() reads textSize in pixels, so 14 set at a font
            // density of 2 reads back as 28.
            textSize = value.toFloat()
        }
    }

    @JianFun
    fun 字体颜色(@JianParName(name = "颜色") value: String) {
        ul {
            textcolor = value
            setTextColor(parseColorName(value))
        }
    }

    var bold = false
    var italic = false
    /** 字体粗细
     *
     */
    @JianFun
    fun 粗体(@JianParName(name = "粗体") value: Boolean) {
        bold = value
        upSize()
    }


    @JianFun
    fun 斜体(@JianParName(name = "斜体") value: Boolean) {
        italic = value
        upSize()
    }

    @JianVar
    fun 粗体(): Boolean {
        return bold
    }

    @JianVar
    fun 斜体(): Boolean {
        return italic
    }

    @JianVar
    fun 选中(): Boolean {
        return isChecked
    }

    @JianVar
    fun 字体颜色(): String {
        return textcolor
    }

    @JianVar
    fun 字体大小(): Int {
        return textSize.toInt()
    }

    private fun upSize() {
        // The flags are checked in order: both set gives BOLD_ITALIC, bold=true with italic=false
        // gives BOLD, and neither gives NORMAL.
        typeface = if (bold && italic) {
            Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
        } else if (bold) {
            Typeface.defaultFromStyle(Typeface.BOLD)
        } else if (italic) {
            Typeface.defaultFromStyle(Typeface.ITALIC)
        } else {
            Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    /** 设置视图的最大行数
     *
     */
    @JianFun
    fun 最大行数(@JianParName(name = "行数") value: Int) {
        ul {
            // Single-line mode is on only for exactly one line and off for any other count. It is
            // set first, because turning it off lifts the line limit.
            isSingleLine = value == 1
            // setLines fixes both the minimum and maximum to this count, so the box is sized to
            // exactly that many lines.
            setLines(value)
        }
    }

    @JianVar
    fun 提示(): String {
        // With no hint set, the null hint becomes the string "null" here.
        return hint.toString()
    }

    @JianVar
    fun 文本(): String {
        return text.toString()
    }
}
