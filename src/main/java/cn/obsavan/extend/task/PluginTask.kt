/*
 * Starts, stops and reloads background plugin scripts and forwards named events to them. reload
 * moves off the main thread and stops every running plugin. Then, if plugin extensions are
 * enabled, it calls create for each enabled type-4 record, and create starts a JianRunLei on a
 * worker thread keyed by record id. runningPlugins is the shared state and is guarded by
 * synchronizing on the map. Loops iterate over a copied entry list, so stopPlugin can remove
 * entries during the loop.
 */
package cn.obsavan.extend.task

import android.app.AlertDialog
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.conf.AppConfigUtils
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.item.ExtendInfo
import app.action4.EditorNodeUtils
import app.renroto.JianEval
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NULL
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.ThreadUtils
import org.litepal.LitePal

class PluginTask {
    var errorDialog: AlertDialog.Builder? = null
    val runningPlugins = HashMap<Long, JianRunLei>()

    var errorMessage = ""

    fun create(sql: KuoZhanSql) {
        try {
            // Records with either of these two sign values are never started.
            if(sql.sign == "ADBLOCKZZIIOOADBLOCK") return
            if(sql.sign == "WEBJAVASCRIPTSCRIPT") return
            val path = AppData.extendsDirOf(sql.id)+"main.eon"
            val edEON = FileIOUtils.readFile2String(path)
            val eon = EONNode(edEON)
            val extendEon = eon.getEONObj("插件")
            val initJian =  extendEon?.getStr("后台常驻脚本")
            // Only plugins whose 插件 object has a 后台常驻脚本 entry get a running script. Its path is
            // resolved relative to main.eon.
            if(initJian != null){
                val absPath = EditorNodeUtils.resolveFilePath(initJian,path)
                App.runOnNormalThread {
                    val jian = JianRunLei(sql.id,absPath,null)
                    val extendInfo = ExtendInfo().also { it.setQmInfo(sql,eon) }
                    jian.setExtend(extendInfo)
                    jian.start(PluginErrorListener(this,sql))
                    // A plugin is registered only after start returns on the worker thread, so
                    // stopPlugin or dispatchEvent calls made before then do not see it.
                    synchronized(runningPlugins) { runningPlugins[sql.id] = jian }
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
            // A failure while reading or parsing disables the record and saves it, so later
            // reloads skip it.
            sql.enable = false
            sql.save()
            DiaUtils.showToast("运行插${sql.name}失败。 \n $e \n\n")
        }
    }

    fun stopPlugin(l: Long) {
        synchronized(runningPlugins) {
            if(l in runningPlugins){
                runningPlugins[l]?.onKill()
                runningPlugins.remove(l)
            }
        }
    }

    fun reload() {
        // 主线程中不读取数据库，转到后台执行
        if(ThreadUtils.isMainThread()) {
            App.runOnNormalThread {
                reload()
            }
            return
        }
        for(item in synchronized(runningPlugins) { runningPlugins.entries.toList() }){
            stopPlugin(item.key)
        }
        if(AppConfigUtils.enablePluginExtend){
            val sqls = LitePal.where("type=4 and enable=1").find(KuoZhanSql::class.java)
            for(sql in sqls){
                create(sql)
            }
        }
    }

    fun dispatchEvent(eventName: String, vararg args: Any?) {
        val vp = args.toList()
        for(it in synchronized(runningPlugins) { runningPlugins.entries.toList() }){
            // Only plugins with a handler of this name and arity receive the event. Null arguments
            // become NULL(), and a handler's exception does not stop the other plugins.
            val fun_ = it.value.getEvent(eventName,vp.size)
            if(fun_ != null){
                try{
                    JianEval.runBlock(fun_,JianLei2(it.value,fun_,*args.map { a -> a ?: NULL() }.toTypedArray()))
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
    }
}
