/*
 * Exposes a RelativeLayout to scripts; its only addition is a way to attach child views.
 */
package cn.nr19.jian_view.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian_view.JianView

@SuppressLint("ViewConstructor")
class JianRelativeLayout(_c: Context) : RelativeLayout(_c),JianView {
    override var ev = JianViewObjectData()

    override val typeName: String
        get() = "RelativeLayout"

    @JianFun
    override fun 添加视图(view: JianViewObject){
        ul{
            addView(view as View)
        }
    }
}
