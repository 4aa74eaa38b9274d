/*
 * A JianObject that also backs a view: it carries its attribute data in ev, and onBack reports the
 * back key as unhandled unless overridden.
 */
package cn.nr19.jian.`object`

/**
 * 简 视图对象
 */
interface JianViewObject : JianObject {

    /**
     * 视图属性数据
     */
    var ev: JianViewObjectData

    fun 添加视图(view: JianViewObject)

    fun 取子视图(name: String): JianViewObject?

    fun 刷新视图(z: Boolean)

    fun 重力(s: String)

    /**
     * 返回按钮事件，返回真表示已处理
     */
    fun onBack(): Boolean = false
}
