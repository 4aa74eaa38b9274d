/*
 * A scriptable LinearLayout that implements JianView. It exposes alignment, orientation, size, id,
 * refresh and events to the script layer, and most of these pass through to JianView's default
 * bodies. Its own behaviour is setting gravity from a setPar tag, adding child views and mapping
 * between orientation and the texts "垂直" and "水平". The class is open, so subclasses can replace
 * 方向.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

@SuppressLint("ViewConstructor")
open class JianLinearLayout(context: Context) : LinearLayout(context), JianView {

    override var ev = JianViewObjectData()

    /**
     * The tags "对齐" and "重力" are both parsed by JianViewUtils.parseGravity into the layout's
     * gravity, and this is returned. Other tags go to JianView's default setPar.
     */
    override fun setPar(tag: String, value: Any): Any? {
        when(tag){
            "对齐","重力"->{
                ul {
                    gravity = JianViewUtils.parseGravity(value)
                }
            }
            else -> return super.setPar(tag, value)
        }
        return this
    }

    @JianFun
    override fun 添加视图(view: JianViewObject) {
        ul { addView(view as View?) }
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(gravity: String) {
        super<JianView>.对齐(gravity)
    }


    @JianFun
    open fun 方向(@JianParName(name = "方向",info = "垂直 或 水平") dir: String) {
        ul {
            if(dir.equals("垂直")){
                orientation = VERTICAL
            }else{
                orientation = HORIZONTAL
            }
        }
    }

    @JianVar
    open fun 方向() : String{
        return if(orientation == VERTICAL){
            "垂直"
        }else{
            "水平"
        }
    }


    @JianFun
    override fun 刷新视图(): Boolean {
        return super<JianView>.刷新视图()

    }
    @JianFun
    override fun 刷新视图(@JianParName(name = "是否刷新子视图") isReloadChild : Boolean) {
        super<JianView>.刷新视图(isReloadChild)
    }
    @JianFun
    override fun 宽度(@JianParName(name = "宽度") px : Int){
        super<JianView>.宽度(px)
    }
    @JianVar
    override fun 宽度(): Int {
        return super<JianView>.宽度()
    }
    @JianFun
    override fun 高度(@JianParName(name = "高度") px : Int){
        super<JianView>.高度(px)
    }
    @JianVar
    override fun 高度(): Int {
        return super<JianView>.高度()
    }
    @JianFun
    override fun 取子视图(last: String): JianViewObject? {
        return super<JianView>.取子视图(last);
    }

    @JianFun
    override fun 可视(boolean: Boolean): Any {
        return super<JianView>.可视(boolean)
    }

    override fun 取子视图(parent: ViewGroup, last: String): JianViewObject? {
        return super<JianView>.取子视图(parent, last)
    }
    @JianFun
    override fun 标识(@JianParName(name = "标识") id : String){
        super<JianView>.标识(id)
    }
    @JianVar
    override fun 标识(): String {
        return super<JianView>.标识()
    }
    @JianFun
    override fun 重力(@JianParName(name = "重力") value:String){
        super<JianView>.重力(value)
    }
    @JianEvent
    override fun 点击(){
        super<JianView>.点击()
    }
    @JianEvent
    override fun 长按(){
        super<JianView>.长按()
    }

    /**
     * The fixed type name reported for this widget to the script layer.
     */
    override val typeName: String
        get() {
        return "线性面板"
    }


}
