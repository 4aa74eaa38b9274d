/*
 * Declares the page and resource loading events that a Jian script can handle. Each is an empty
 * method marked @JianEvent, and @JianParName gives each parameter its script-facing name. The
 * methods do nothing here, so only their signatures matter.
 */
package cn.obsavan.extend.studio.coder.editor.nodedata

import cn.nr19.jian.`object`.JianObject
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianParName

class EPlugin:JianObject {

    /**
     * This is the only event that gets the address without a page object.
     */
    @JianEvent
    fun 开始加载(@JianParName(name = "地址") 地址: String){}

    @JianEvent
    fun 页面创建完毕(@JianParName(name = "页面") 页面: PageObject){}

    @JianEvent
    fun 加载进度改变(@JianParName(name = "页面") 页面: PageObject, @JianParName(name = "进度") 进度: Int){}

    @JianEvent
    fun 加载开始(@JianParName(name = "页面") 页面: PageObject){}

    @JianEvent
    fun 加载完毕(@JianParName(name = "页面") 页面: PageObject){}

    @JianEvent
    fun 页面暂停(@JianParName(name = "页面") 页面: PageObject){}

    @JianEvent
    fun 页面恢复(@JianParName(name = "页面") 页面: PageObject){}

    @JianEvent
    fun 开始加载资源(@JianParName(name = "页面") 页面: PageObject, @JianParName(name = "地址") 地址: String){}

    @JianEvent
    fun 加载到资源(@JianParName(name = "页面") 页面: PageObject, @JianParName(name = "地址") 地址: String, @JianParName(name = "文件类型") 文件类型: String){}

    @JianEvent
    fun 页面销毁(@JianParName(name = "页面") 页面: PageObject){}

    @JianEvent
    fun 加载到内容(@JianParName(name = "页面") 页面: PageObject){}
}
