/*
 * Shows any script log message or error to the user in a dialog headed with a load-failure notice,
 * and ignores events.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.view.tag

import app.renroto.ScriptLogger
import cn.obsavan.apps.utils.DialogUtils2.showMessage

class LoadFailListener: ScriptLogger {
    override fun onMessage(message: String) {
        message?.let { showMessage("加载失败 \n $it") }
    }

    override fun onError(message: String) {
        showMessage("加载失败 \n $message")
    }

    override fun onEvent(code: Int, name: String, value: String, extra: String) {

    }

}
