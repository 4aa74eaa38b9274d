/*
 * A scriptable image widget: an AppCompatImageView that also implements JianView, so the script
 * layer can call the methods marked @JianFun, read those marked @JianVar and bind the events
 * marked @JianEvent. Most overrides hand off to JianView's default bodies. The widget's own
 * behaviour is loading an image from an address, choosing a scale style and tinting. Each of these
 * is reachable both through a named script method and through a setPar tag. The image field keeps
 * the last address given, so 图片() can report it back.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import cn.obsavan.toolutils.utils.ImageUtils
import cn.obsavan.toolutils.utils.parseColorName
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils
import com.blankj.utilcode.util.ThreadUtils

@SuppressLint("ViewConstructor")
class JianImageView(context: Context) : AppCompatImageView(context), JianView {

    /**
     * Holds the address from the last 设置图片 call or setPar "图片" tag, after JianViewUtils.toStr; it
     * stays empty until one of them runs.
     */
    private var image = ""

    override var ev = JianViewObjectData()

    /**
     * Each override of this kind calls super<JianView> so the interface's default body runs; the
     * override exists to carry the script annotations.
     */
    @JianFun
    override fun 取子视图(last: String): JianViewObject? {
        return super<JianView>.取子视图(last)
    }

    @JianFun
    override fun 可视(boolean: Boolean): Any {
        return super<JianView>.可视(boolean)
    }

    /**
     * Carries no annotation, so this overload is not marked for script access.
     */
    override fun 取子视图(parent: ViewGroup, last: String): JianViewObject? {
        return super<JianView>.取子视图(parent, last)
    }

    @JianFun
    override fun 标识(@JianParName(name = "标识") id: String) {
        super<JianView>.标识(id)
    }

    @JianFun
    override fun 重力(@JianParName(name = "重力") value: String) {
        super<JianView>.重力(value)
    }

    override fun 添加视图(view: JianViewObject) {
        super<JianView>.添加视图(view)
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(gravity: String) {
        super<JianView>.对齐(gravity)
    }

    @JianFun
    override fun 刷新视图(): Boolean {
        return super<JianView>.刷新视图()
    }

    @JianFun
    override fun 刷新视图(@JianParName(name = "是否刷新子视图") isReloadChild: Boolean) {
        super<JianView>.刷新视图(isReloadChild)
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") px: Int) {
        super<JianView>.宽度(px)
    }

    @JianFun
    override fun 高度(@JianParName(name = "高度") px: Int) {
        super<JianView>.高度(px)
    }

    @JianVar
    override fun 宽度(): Int {
        return super<JianView>.宽度()
    }

    @JianVar
    override fun 高度(): Int {
        return super<JianView>.高度()
    }

    @JianVar
    override fun 标识(): String {
        return super<JianView>.标识()
    }

    @JianFun
    fun 设置图片(@JianParName(name = "图片地址") value: String) {
        ul {
            image = JianViewUtils.toStr(value)
            JianViewUtils.loadImage(context, this@JianImageView, image, false)
        }
    }

    @JianVar
    fun 图片(): String {
        return image
    }

    @JianFun
    fun 设置样式(@JianParName(name = "样式", info = "可选：居中、居中缩放、缩放") style: String) {
        ul {
            when (JianViewUtils.toStr(style)) {
                "缩放" -> { scaleType = ScaleType.CENTER }
                "居中缩放" -> { scaleType = ScaleType.FIT_CENTER }
                "居中" -> { scaleType = ScaleType.CENTER_INSIDE }
                else -> { scaleType = ScaleType.FIT_XY }
            }
        }
    }

    @JianVar
    fun 样式(): ScaleType {
        return scaleType
    }

    @JianFun
    fun 染色(@JianParName(name = "颜色值") colorValue: String) {
        ul { ImageUtils.setTint(this, parseColorName(colorValue)) }
    }

    override fun onLoad(callback: ((Int) -> Unit)?) {
        super<JianView>.onLoad(callback)
    }

    @JianEvent
    override fun 点击(){
        super<JianView>.点击()
    }

    @JianEvent
    override fun 长按(){
        super<JianView>.长按()
    }

    override val typeName: String
        get() {
        return "图片框"
    }

    /**
     * Handles the tags "图片", "染色" and "样式" and returns this for them; any other tag goes to
     * JianView's default setPar, whose result is returned.
     */
    override fun setPar(tag: String, value: Any): Any? {
        when(tag){
            "图片"->{
                ul {
                    image = JianViewUtils.toStr(value)
                    // Unlike 设置图片, this path posts the loadImage call through
                    // ThreadUtils.runOnUiThread.
                    ThreadUtils.runOnUiThread {
                        JianViewUtils.loadImage(context, this, image, false);
                    }
                }
            }
            "染色"->{
                ul {
                    ImageUtils.setTint(this,parseColorName(JianViewUtils.toStr(value)))
                }
            }
            "样式"->{
                ul {
                    // Uses the same text-to-ScaleType mapping as 设置样式, so both paths give the same
                    // scaleType.
                    when(JianViewUtils.toStr(value)){
                        "居中"->{
                            this.scaleType = ScaleType.CENTER_INSIDE
                        }
                        "居中缩放"->{
                            this.scaleType = ScaleType.FIT_CENTER
                        }
                        "缩放"->{
                            this.scaleType = ScaleType.CENTER
                        }
                        else -> {
                            this.scaleType = ScaleType.FIT_XY
                        }
                    }

                }
            }
            else -> return super.setPar(tag, value);
        }
        return this
    }
}
