package cn.obsavan.ativitity

import cn.obsavan.apps.utils.DialogUtils2
import app.renroto.ScriptLogger
import org.apache.commons.io.output.i_2

class ParserListener : ScriptLogger {
    override fun onEvent(code: Int, event: String, data: String, msg: String) {
        // Events are forwarded unchanged.
        i_2.g(event, data, msg)
    }
    override fun onError(error: String) {
        // Errors and messages are both shown with the same failure prefix.
        DialogUtils2.showMessage("加载失败 \n $error")
    }

    override fun onMessage(msg: String) {
        DialogUtils2.showMessage("加载失败 \n $msg")
    }
}
