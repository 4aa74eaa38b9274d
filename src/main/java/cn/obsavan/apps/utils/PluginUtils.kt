/*
 * Keeps an in-memory list of enabled web scripts in step with the WebScriptSql rows stored through
 * LitePal. reloadScripts rebuilds the whole list from every row with enable=1, while refreshScript
 * syncs one script by id after it changes. The list is a CopyOnWriteArrayList, so iterating it
 * while another thread clears or adds items does not throw.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.page.web.script.WebScriptItem

import java.util.concurrent.CopyOnWriteArrayList

import org.litepal.LitePal

object PluginUtils {

    var enabled = false
    val scripts = CopyOnWriteArrayList<WebScriptItem>()

    /**
     * A matching item is updated in place, so the same object stays in the list, and a missing or
     * disabled row removes it. When nothing matches, an enabled row is appended.
     */
    fun refreshScript(id:Long){
        for(item in scripts){
            if(item.ID==id){
                val sql = LitePal.find(WebScriptSql::class.java,id)
                if(sql!=null && sql.enable==1){
                    val script = ExtendUtils.toWebScriptItem(sql)
                    item.apply {
                        this.require.clear()
                        this.require.addAll(script.require)
                        this.match.clear()
                        this.match.addAll(script.match)
                        this.runat = script.runat
                        this.filePath = script.filePath
                    }
                }else{
                    // Removing inside the loop works because the iterator walks a snapshot, and
                    // the method returns right after.
                    scripts.remove(item)
                }
                return
            }
        }

        val sql = LitePal.find(WebScriptSql::class.java,id)
        if(sql!=null && sql.enable==1)
            scripts.add(ExtendUtils.toWebScriptItem(sql))
    }

    // 重载脚本
    fun reloadScripts(enable:Boolean){
        enabled = enable
        // enabled changes at once, but the list is cleared and refilled inside App.runOnNormalThread.
        App.runOnNormalThread {
            scripts.clear()
            if(enable){
                LitePal.where("enable=1").find(WebScriptSql::class.java).forEach {
                    scripts.add(ExtendUtils.toWebScriptItem(it))
                }
            }
        }
    }

}
