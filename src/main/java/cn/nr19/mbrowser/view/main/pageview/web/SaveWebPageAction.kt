/*
 * Saves the current page as an .mht web archive under AppData.dataPath plus "webpage/", named by
 * the trimmed title td, with a progress indicator shown around the save. An empty td does nothing.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.webkit.WebView
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.utils.Utils
import com.blankj.utilcode.util.j_2

/**
 *
 * 存储网页
 *
 **/
class SaveWebPageAction(private val web: WebKt) : (t: String, u: String, s: Boolean) -> Unit {

    override fun invoke(td: String, tu: String, s: Boolean) {
        if(td.isNotEmpty()){
            PageMg.showProgress()
            var path = AppData.dataPath + "webpage/"
            j_2.f(path)
            (web as WebView).saveWebArchive("$path${td.trim()}.mht")
            App.toast("已存储页面")
            PageMg.hideProgress()
            if(s){
                val url = "file:///${path}${td.trim()}.mht"
                // When s is true, a home item links to the archive. Its icon is "t:" plus td's
                // first character plus a random id; for "News" it starts "t:N" and the id follows.
                val icon = "t:${td.substring(0,1)}${Utils.randomId()}"
                val item = HomeItemSql(td,url,icon)
                if(td.isEmpty()){
                    item.name = "未命名"
                }
                if(icon.isEmpty()){
                    item.img = "t:${td.substring(0,1)}${Utils.randomId()}"
                }
                item.save()
            }
        }
    }

}
