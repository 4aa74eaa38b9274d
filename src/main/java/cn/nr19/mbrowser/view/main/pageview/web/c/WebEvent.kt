/*
 * Base callback for a web page view: each method is an open no-op, so a subclass overrides only
 * the events it cares about. onNewUrl and onLoadRes are the only hooks that return a value, and
 * both answer false unless overridden.
 */
package cn.nr19.mbrowser.view.main.pageview.web.c

import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest

import cn.wellalix.page.web.c.WebResItem

open class WebEvent {

    open fun onLoadStart(){}

    open fun onLoadBodyEnd(){}

    open fun onStart(){}

    open fun scroll(contentHeight: Float, curPosition: Float){}

    /**
     * webView and url are nullable, so overrides must handle a finish reported without a view or
     * address.
     */
    open fun onFinished(webView: View?,url: String?){

    }

    open fun onProgressChanged(webView: View?, progress: Int){

    }

    open fun onNewUrl(webView: View?, url: String, referer: String):Boolean{

        return false
    }

    open fun onLoadRes(url: String):Boolean{
        return false
    }

    open fun onReceivedTitle(title: String, url: String?) {

    }

    open fun onReceivedError(
        view: View?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ){

    }

    open fun openAdblockMode(open: Boolean){

    }

    open fun openElementDebugMode(open: Boolean) {

    }

    open fun colorChanged(type:Int,color:Int){

    }

    open fun onLoadComplete(){

    }

    open fun scrollToTop(){

    }

    open fun scrollToBottom(){

    }

    open fun onLoadResEnd(item: WebResItem, header:Map<String,String>?){

    }

    open fun onOpenThireApp(url:String){

    }

    open fun onInterceptAdSizeChange(size:Int){

    }

    open fun 显示页面异常窗口(){}
}
