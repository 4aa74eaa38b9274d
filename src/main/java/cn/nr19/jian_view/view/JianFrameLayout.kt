/*
 * A frame layout that scripts can use as a container. Child objects are added to it through
 * `添加视图`.
 */
package cn.nr19.jian_view.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian_view.JianView

class JianFrameLayout(c: Context)
    : FrameLayout(c), JianView{

    override var ev = JianViewObjectData()

    override val typeName: String
        get() = "FrameLayout"

    @JianFun
    override fun 添加视图(view: JianViewObject) {
        // The cast expects the script object to be an Android View. Any other object throws
        // ClassCastException.
        ul { addView(view as View) }
    }
}
