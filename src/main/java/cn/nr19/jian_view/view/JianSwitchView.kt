/*
 * Exposes an Android Switch as a JianView, with getters and setters for text, hint, colour, size,
 * checked state and font style. The colour name and the bold and italic flags are kept in fields
 * so that the getters return exactly what was set. The bold and italic setters both call upSize,
 * which rebuilds the typeface from the two flags together. pFun adds the "开启" and "关闭" calls and
 * sends other names to the JianView default.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.widget.Switch
import cn.obsavan.toolutils.utils.parseColorName
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian_view.JianView

@SuppressLint("UseSwitchCompatOrMaterialCode")
class JianSwitchView(context: Context): Switch(context),JianView {
    override var ev = JianViewObjectData()
    /**
     * Holds the colour string last passed to 字体颜色, and stays empty until that is called.
     */
    var textcolor = ""
    /**
     * The bold and italic flags are combined in upSize; for example, bold=true and then
     * italic=true gives BOLD_ITALIC, and a later bold=false leaves ITALIC.
     */
    var bold = false
    var italic = false

    override val typeName: String
        get() {
        return "开关"
    }

    override fun setPar(p: String, v: Any): Any? {
        return super.setPar(p, v)
    }

    override fun getPar(p: String, data: JianLeiApi?): Any {
        return super.getPar(p, data)
    }

    /**
     * Picks one of four styles from both flags, so setting one flag never clears the other.
     * defaultFromStyle uses the default font family, which replaces any family set earlier.
     */
    private fun upSize(){
        typeface = when {
            bold && italic -> {
                Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
            }
            bold -> {
                Typeface.defaultFromStyle(Typeface.BOLD)
            }
            italic -> {
                Typeface.defaultFromStyle(Typeface.ITALIC)
            }
            else -> Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

    /**
     * 取子视图
     */
    @JianFun
    override fun 取子视图(s: String): JianViewObject? {
        return super.取子视图(s)
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") i: Int) {
        super.宽度(i)
    }

    @JianFun
    override fun 高度(@JianParName(name = "高度") i: Int) {
        super.高度(i)
    }

    @JianFun
    override fun 刷新视图(): Boolean {
        return super.刷新视图()
    }

    @JianVar
    override fun 高度(): Int {
        return super.高度()
    }

    @JianVar
    override fun 标识(): String {
        return super.标识()
    }

    @JianFun
    override fun 标识(@JianParName(name = "标识") s: String) {
        super.标识(s)
    }

    @JianFun
    override fun 重力(@JianParName(name = "重力") s: String) {
        super.重力(s)
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(对齐: String) {
        super.对齐(对齐)
    }

    @JianVar
    override fun 宽度(): Int {
        return super.宽度()
    }

    @JianEvent
    override fun 点击() {
        super.点击()
    }

    override fun 添加视图(Object: JianViewObject) {
        super.添加视图(Object)
    }

    @JianFun
    override fun 可视(可视: Boolean): Any {
        return super.可视(可视)
    }

    @JianFun
    override fun 刷新视图(@JianParName(name = "是否刷新子视图") 刷新子视图: Boolean) {
        super.刷新视图(刷新子视图)
    }

    @JianVar
    fun 提示(): String {
        return hint.toString()
    }

    @JianVar
    fun 文本(): String {
        return text.toString()
    }

    @JianVar
    fun 字体颜色(): String{
        return textcolor
    }

    /**
     * This reads textSize in pixels, truncated to an Int, while the setter below takes sp. For
     * example, setting 16 at a scaledDensity of 2 reads back as 32.
     */
    @JianVar
    fun 字体大小(): Int {
        return textSize.toInt()
    }

    @JianVar
    fun 选中(): Boolean{
        return isChecked
    }

    @JianVar
    fun 粗体(): Boolean{
        return bold
    }

    @JianVar
    fun 斜体(): Boolean{
        return italic
    }

    @JianFun
    fun 字体大小(@JianParName(name = "大小") s: Int){
        ul { textSize = s.toFloat() }
    }

    /**
     * The raw string is stored before parseColorName runs, so the getter returns the name as it
     * was given.
     */
    @JianFun
    fun 字体颜色(@JianParName(name = "颜色") s: String){
        ul {
            textcolor = s
            setTextColor(parseColorName(s))
        }
    }

    @JianFun
    fun 提示(@JianParName(name = "提示") s: String){
        ul { hint = s }
    }

    @JianFun
    fun 文本(@JianParName(name = "文本") s: String){
        ul { text = s }
    }

    @JianFun
    fun 选中(@JianParName(name = "选中") sel: Boolean){
        ul { isChecked = sel }
    }

    @JianFun
    fun 粗体(@JianParName(name = "粗体") s: Boolean){
        // Unlike the other setters, the bold and italic setters are not wrapped in ul.
        bold = s
        upSize()
    }

    @JianFun
    fun 斜体(@JianParName(name = "斜体") s: Boolean){
        italic=s
        upSize()
    }

    @JianFun
    fun 最大行数(@JianParName(name = "行数") s: Int) {
        ul {
            // A count of 1 also turns on single-line mode; any other count turns it off. It is set
            // first, because turning it off lifts the line limit.
            setSingleLine(s==1)
            // setLines fixes the height at exactly s lines, so short text still takes up s lines.
            setLines(s)
        }
    }

    /**
     * Either name called with any argument returns false. "关闭" with no argument unchecks the
     * switch through 选中(false) and returns Unit.
     */
    override fun pFun(data: JianLeiApi, name: String, pars: List<Any>): Any? {
        when(name){
            "开启" -> {
                if(pars.isEmpty()){
                    return Unit
                }else{
                    return false
                }
            }
            "关闭" -> {
                if(pars.isEmpty()){
                    选中(false)
                    return Unit
                }else{
                    return false
                }
            }

        }
        return super.pFun(data, name, pars)
    }
}
