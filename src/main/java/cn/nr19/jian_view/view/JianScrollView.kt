/*
 * Wraps a NestedScrollView around a single JianLinearLayout, named root, so that script-built
 * content can scroll. Every added view and every 添加视图 call is redirected into root, because a
 * scroll view may only hold one direct child. setPar applies the "方向" and "对齐"/"重力" settings to
 * root and passes any other tag to the JianView default. Most annotated overrides only call the
 * JianView defaults, so the annotations exist to expose them to scripts.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils

@SuppressLint("ViewConstructor")
class JianScrollView(context: Context): NestedScrollView(context),JianView {
    override var ev = JianViewObjectData()
    /**
     * This initializer runs before the init block, so root already exists when addView(root) is
     * called below.
     */
    val root: JianLinearLayout = JianLinearLayout(context)


    init {
        root.setOrientation(LinearLayout.VERTICAL)
        // This call goes through the addView override, and only because v == root does it reach
        // NestedScrollView, which takes a single direct child.
        addView(root)

    }

    override val typeName: String
        get() {
        return "滚动面板"
    }

    override fun setPar(tag: String, value: Any): Any? {
        // The value is read with JianViewUtils.toStr, and only exactly "水平" makes root horizontal;
        // any other value, including an empty one, makes it vertical. Returning true marks the tag
        // as handled.
        when (tag) {
            "方向" -> {
                ul {
                    if (JianViewUtils.toStr(value) == "水平") {
                        ul { root.setOrientation(LinearLayout.HORIZONTAL) }
                    } else {
                        ul { root.setOrientation(LinearLayout.VERTICAL) }
                    }
                }
                return true
            }
            "对齐", "重力" -> {
                ul { root.setGravity(JianViewUtils.parseGravity(value)) }
                return true
            }
        }
        return super.setPar(tag, value)
    }

    // Children go into the inner layout; only the layout itself is attached to the scroll view
    override fun addView(v: View) {
        ul {
            if(v == root){
                super.addView(v)
            }else{
                root.addView(v)
            }
        }
    }

    /**
     * This routes views the same way as the one-argument overload, but the non-root branch adds v
     * to root without passing on width or height.
     */
    override fun addView(v: View?, width: Int, height: Int) {
        ul {
            if(v == root){
                super.addView(v)
            }else{
                root.addView(v)
            }
        }
    }

    override fun 刷新视图(刷新子视图: Boolean) {
        super.刷新视图(刷新子视图)
        // Root gets its own refresh only when the flag is false, and it is given that same false
        // flag.
        if(!刷新子视图){
            root.刷新视图(刷新子视图)
        }
    }

    @JianVar
    override fun 宽度(): Int {
        return super.宽度()
    }

    @JianVar
    override fun 标识(): String {
        return super.标识()
    }

    @JianVar
    override fun 高度(): Int {
        return super.高度()
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") i: Int) {
        super.宽度(i)
    }

    /**
     * Objects added from scripts land in root, just as addView does.
     */
    override fun 添加视图(Object: JianViewObject) {
        root.添加视图(Object)
    }

    @JianFun
    override fun 重力(@JianParName(name = "重力") s: String) {
        super.重力(s)
    }

    @JianFun
    override fun 可视(可视: Boolean): Any {
        return super.可视(可视)
    }

    @JianFun
    override fun 标识(@JianParName(name = "标识") s: String) {
        super.标识(s)
    }

    @JianFun
    override fun 高度(@JianParName(name = "高度") i: Int) {
        super.高度(i)
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(对齐: String) {
        super.对齐(对齐)
    }

    @JianFun
    override fun 取子视图(s: String): JianViewObject? {
        return super.取子视图(s)
    }

    @JianEvent
    override fun 点击() {
        super.点击()
    }

    @JianEvent
    override fun 长按() {
        super.长按()
    }

    @JianFun
    override fun 刷新视图(): Boolean {
        return super.刷新视图()
    }
}
