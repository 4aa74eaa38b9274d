/*
 * Declares the hooks a plugin class exposes to scripts. Each method is marked @ScriptMethod and
 * names its parameters for scripts through @ScriptParam. Most hooks take a Page, and the resource
 * hooks also take an address string and, in one case, a file-type string. Every hook body here is
 * empty, so calling one has no effect, and run adds nothing over AppClass's default.
 */
package cn.obsavan.apps.extend.e3.app.appclass

import cn.obsavan.apps.extend.script.app.CallInfo
import cn.obsavan.apps.extend.script.app.E3Context
import cn.obsavan.theme.app.Page
import scriptapi.ScriptMethod
import scriptapi.ScriptParam

class EPlugin : AppClass {
    override fun run(context: E3Context, callInfo: CallInfo): Any {
        return super.run(context, callInfo)
    }

    @ScriptMethod
    fun 加载到内容(@ScriptParam(name = "页面") 页面: Page) {

    }

    @ScriptMethod
    fun 加载到资源(
        @ScriptParam(name = "页面") 页面: Page,
        @ScriptParam(name = "地址") 地址:String,
        @ScriptParam(name = "文件类型") 文件类型:String){

    }

    @ScriptMethod
    fun 加载完毕(@ScriptParam(name = "页面") 页面: Page){

    }

    @ScriptMethod
    fun 加载开始(@ScriptParam(name = "页面") 页面: Page){

    }


    @ScriptMethod
    fun 加载进度改变(
        @ScriptParam(name = "页面") 页面: Page,
        @ScriptParam(name = "进度") progress:Int ){

    }

    /**
     * The only hook that takes an address without a Page.
     */
    @ScriptMethod
    fun 开始加载(@ScriptParam(name = "地址") 地址: String) {
    }

    @ScriptMethod
    fun 开始加载资源(
        @ScriptParam(name = "页面") 页面: Page,
        @ScriptParam(name = "地址") 地址:String){

    }

    @ScriptMethod
    fun 页面创建完毕(@ScriptParam(name = "页面") 页面: Page){

    }

    @ScriptMethod
    fun 页面恢复(@ScriptParam(name = "页面") 页面: Page){

    }

    @ScriptMethod
    fun 页面暂停(@ScriptParam(name = "页面") 页面: Page){

    }

    @ScriptMethod
    fun 页面销毁(@ScriptParam(name = "页面") 页面: Page){

    }



}
