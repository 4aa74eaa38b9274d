package cn.obsavan.ativitity

import cn.obsavan.apps.utils.DialogUtils2
import app.renroto.ScriptLogger

class ParserListener : ScriptLogger {
    override fun onEvent(code: Int, event: String, data: String, msg: String) {
        // Events are ignored; Kotlin itself checks that the three strings are not null.
    }
    override fun onError(error: String) {
        // Errors and messages are both shown with the same failure prefix.
        DialogUtils2.showMessage("加载失败 \n $error")
    }

    override fun onMessage(msg: String) {
        DialogUtils2.showMessage("加载失败 \n $msg")
    }
}
