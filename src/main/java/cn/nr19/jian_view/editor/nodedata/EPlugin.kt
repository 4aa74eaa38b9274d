/*
 * Declares a set of empty methods on a JianObject, each tagged @JianEvent, whose parameters are
 * named through @JianParName. The bodies do nothing, so only the signatures and their annotated
 * names carry meaning. Most events take a PageObject, and some add a String or Int.
 */
package cn.nr19.jian_view.editor.nodedata

import cn.nr19.jian.`object`.JianObject
import cn.obsavan.extend.studio.coder.editor.nodedata.PageObject
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianParName

/**
 * Each handler body is empty, so calling one has no effect here.
 */
class EPlugin:JianObject {

    @JianEvent
    fun 开始加载资源(@JianParName("页面")页面: PageObject,@JianParName("地址")地址:String){}
    @JianEvent
    fun 加载完毕(@JianParName("页面")页面: PageObject){}

    @JianEvent
    fun 加载进度改变(@JianParName("页面")页面: PageObject,@JianParName("进度")进度:Int){}

    /**
     * This is the only event that takes no PageObject and receives just the String address.
     */
    @JianEvent
    fun 开始加载(@JianParName("地址")地址:String){}

    @JianEvent
    fun 加载开始(@JianParName("页面")页面: PageObject){}
    /**
     * This is the one event with three parameters: the page, an address and a file type, in that
     * order.
     */
    @JianEvent
    fun 加载到资源(@JianParName("页面")页面: PageObject,@JianParName("地址")地址:String ,@JianParName("文件类型")文件类型:String){}
    @JianEvent
    fun 加载到内容(@JianParName("页面")页面: PageObject){}

    @JianEvent
    fun 页面创建完毕(@JianParName("页面")页面: PageObject){}

    @JianEvent
    fun 页面恢复(@JianParName("页面")页面: PageObject){}

    @JianEvent
    fun 页面暂停(@JianParName("页面")页面: PageObject){}

    @JianEvent
    fun 页面销毁(@JianParName("页面")页面: PageObject){}



}
