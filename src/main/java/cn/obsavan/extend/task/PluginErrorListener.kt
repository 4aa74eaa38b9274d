/*
 * Routes a plugin's script output to the UI. Both errors and messages become text tagged with the
 * plugin's name and are shown on the UI thread through ShowPluginErrorAction.
 */
package cn.obsavan.extend.task

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import app.renroto.ScriptLogger as ParserListener

class PluginErrorListener(val task: PluginTask,val sql: KuoZhanSql) : ParserListener {
    override fun onError(msg: String) {
        val txt = "插件报错[${sql.name}]：${msg}"
        App.runOnUi(ShowPluginErrorAction(task,txt))
    }

    override fun onMessage(msg: String) {
        val txt = "插件报错[${sql.name}]：${msg}"
        App.runOnUi(ShowPluginErrorAction(task,txt))
    }

    override fun onEvent(type: Int, msg: String, msg2: String, code: String) {
        // 插件输出不做处理
    }
}
