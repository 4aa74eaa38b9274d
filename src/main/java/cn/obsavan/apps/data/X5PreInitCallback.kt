/*
 * Receives the X5 SDK init callbacks started by AppData.enableX5WebView, refreshing pages after
 * each stage and reporting final readiness to AppData and the listener.
 */
package cn.obsavan.apps.data

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils

import com.tencent.smtt.sdk.QbSdk

class X5PreInitCallback(private val listener:(supported:Boolean)->Unit): QbSdk.PreInitCallback {
    override fun onCoreInitFinished() {
        PageMg.refresh()
    }

    override fun onViewInitFinished(ready: Boolean) {
        PageMg.refresh()
        AppData.x5CoreReady = ready
        listener(ready)
        // On failure the user gets a popup and a debugging page opens.
        if(ready == false){
            DiaUtils.showTextPopup("启用X5内核失败，请进入调试界面后点击《安装线上内核》完成启用。若不需要X5可在通用设置中改为默认")
            App.withWebPage {
                this.openPage(WebPage.create("http://debugtbs.qq.com/", ""), false, false)
            }
        }
    }

}
