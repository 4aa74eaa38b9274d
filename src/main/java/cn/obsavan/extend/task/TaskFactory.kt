/*
 * Forwards page lifecycle callbacks to a PluginTask as named events, and starts bookmark syncing
 * from stored WebDAV rules. Every page callback hands its dispatchEvent call to App.runOnUi
 * instead of dispatching inline, and passes along the page and any extra arguments.
 * checkBookmarkSync reloads the plugins first, then reads and applies the sync rules inside
 * App.runOnNormalThread.
 */
package cn.obsavan.extend.task

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.apps.conf.WebDavRule
import cn.obsavan.extend.jian.ExtendFunctionLibrary
import cn.obsavan.extend.jian.MAppFunction
import cn.obsavan.theme.app.Page
import app.files.UrlUtils
import cn.obsavan.utils.WebDAVFactory

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils

import java.io.File

class TaskFactory {
    val extendLibrary = ExtendFunctionLibrary()
    val appFunction = MAppFunction()

    val pluginTask = PluginTask()


    fun onFinished(p:Page){
        App.runOnUi{
            pluginTask.dispatchEvent("加载完毕",p);
            // The last path segment is matched ignoring case, so both 'a.js' and 'a.JS' show the
            // install tips, but only when the page is a WebPage.
            if(UrlUtils.getLastPathSegment(p.PAGE_URL)?.endsWith("js",true) == true&&p is WebPage){
                p.showScriptInstallTips()
            }
        }

    }

    fun onLoadBodyEnd(p:WebPage){
        App.runOnUi{
            pluginTask.dispatchEvent("加载到内容",p)
        }
    }

    fun onLoadPageContent(page: WebPage, url: String, urlFileType:String){

        App.runOnUi{
            pluginTask.dispatchEvent("加载到资源",page, url,urlFileType)
        }
    }

    fun onLoadStart(p:WebPage){
        App.runOnUi{
            pluginTask.dispatchEvent("加载开始",p)
        }

    }



    fun onProgressChange(page: WebPage, progress:Int){
        App.runOnUi{

            pluginTask.dispatchEvent("加载进度改变",page,progress)
        }
    }


    fun checkBookmarkSync(){
        pluginTask.reload()

        App.runOnNormalThread{
            val fw = File(AppData.bookmarkSyncRulePath)

            if(fw.exists()){

                val t = FileIOUtils.readFile2String(fw, null)
                try {

                    // A parse failure or an exception thrown by any sync lands in the catch below,
                    // so the rules after it in the list are not synced.
                    val rules: List<WebDavRule> = GsonUtils.fromJson(t, GsonUtils.getListType(WebDavRule::class.java))
                    rules.forEach {
                        if(it.autoSync){
                            WebDAVFactory(it).syncBookmarkXbel()
                        }
                    }
                } catch (e:Exception){
                    e.printStackTrace()
                    App.log("书签同步，读取映射规则失败", e.toString())
                }

            }
        }

        // This runs on the calling thread right after the sync is scheduled, so the stamp records
        // when the check began, not when syncing finished.
        ConfStore.putString("checkBookmarkSync",System.currentTimeMillis().toString())


    }
}
