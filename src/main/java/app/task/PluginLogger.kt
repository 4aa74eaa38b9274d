/*
 * Prefixes plugin messages and errors with 插件报错 and the plugin name, then sends them to the UI
 * thread, where ActionTask kind 0 merges them into the manager's error dialog. Events produce no
 * output.
 */
package app.task

import app.renroto.ScriptLogger
import app.text.ErrorLogger
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql

class PluginLogger(val manager: PluginManager, val sql: KuoZhanSql) : ScriptLogger {
    override fun onMessage(text: String) {
        val msg = ErrorLogger.concat("插件报错[", sql.name, "]：", text)
        App.runOnUi { ActionTask(manager, msg, 0)() }
    }

    override fun onEvent(code: Int, eventType: String, id: String, data: String) {
        "插件输出 ${sql.name}："
    }

    override fun onError(text: String) {
        val msg = ErrorLogger.concat("插件报错[", sql.name, "]：", text)
        App.runOnUi { ActionTask(manager, msg, 0)() }
    }
}
