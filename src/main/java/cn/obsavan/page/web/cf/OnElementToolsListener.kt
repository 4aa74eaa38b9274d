/*
 * Callback base for element tools; only selChange must be overridden.
 */
package cn.obsavan.page.web.cf

abstract class OnElementToolsListener {

    abstract fun selChange(type : Int , code : String)

    open fun onParentItemSizeUp(size : Int){}

    open fun onChangeHideElementRule(v : String){}

}
