/*
 * Holds plugins keyed by id, restarts them from enabled database rows and fans named events out to
 * every plugin that has a matching handler. reload stops and clears the current plugins, then runs
 * runPluginScript for each enabled type-4 row while the plugin setting is on. runPluginScript
 * reads the plugin's main.eon and starts its background script on a secondary thread. log and
 * dialog are read and written by ActionTask kind 0 to merge error messages.
 */
package app.task

import android.app.AlertDialog
import android.os.Looper
import app.action4.EditorNodeUtils
import app.renroto.JianEval
import app.settings.AppSettings
import app.text.StrFormat
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.JianRunLei
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.token.EONNode
import java.util.concurrent.ConcurrentHashMap
import org.litepal.LitePal
import com.blankj.utilcode.util.FileIOUtils

/**
 * 已加载插件管理器，根据插件扩展sql运行插件，并向插件分发事件
 */
class PluginManager {
    val plugins = ConcurrentHashMap<Long, JianRunLei>()

    @JvmField
    var log = ""
    var dialog: AlertDialog.Builder? = null

    fun runPluginScript(sql: KuoZhanSql) {
        try {
            // Rows with either of these signs return without running anything.
            when (sql.sign) {
                "ADBLOCKZZIIOOADBLOCK", "WEBJAVASCRIPTSCRIPT" -> {
                    return
                }
            }
            val root = AppData.extendsDirOf(sql.id)
            // A null read fails here, so the catch disables the row, saves it and shows the error.
            val json = FileIOUtils.readFile2String(root + "main.eon")!!
            val eon = EONNode(json)
            val main = eon.getEONObj("插件")

            // A script starts only when the 插件 object has 后台常驻脚本, and its path is resolved
            // relative to main.eon.
            main?.getStr("后台常驻脚本")?.let { p ->
                val path = EditorNodeUtils.resolveFilePath(p, root + "main.eon")
                App.runOnSecondaryThread { TaskRunner(sql, path, this, eon, 0)() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sql.enable = false
            sql.save()
            DialogUtils2.showMessage("运行插${sql.name}失败。 \n ${e} \n\n")
        }

    }

    fun reload() {
        // 主线程上改为交由后台执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            App.globalScope { TaskLambda(this, 0)() }
            return
        }

        // The values are copied before clearing, so onKill still reaches every old plugin although
        // the map is already empty.
        plugins.values.toList().also { plugins.clear() }.also { extends ->
            extends.forEach {
                it.onKill()
            }
        }

        if (AppSettings.pluginExtendEnabled) {
            StrFormat.findIterator(LitePal.where("type=4 and enable=1"), KuoZhanSql::class.java).forEach { sql ->
                runPluginScript(sql as KuoZhanSql)
            }
        }
    }

    fun dispatchEvent(event: String, vararg p: Any) {
        val arg = ArrayList<Any>()
        p.forEach {
            arg.add(it)
        }

        plugins.forEach { plug ->
            val obj = plug.value.getEvent(event, arg.size)
            if (obj != null) {
                try {
                    JianEval.runCodeQuietly(obj, JianLei2(plug.value, obj, *p))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
