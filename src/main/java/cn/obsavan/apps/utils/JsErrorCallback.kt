/*
 * Shows a failed script's exception and its source text in a message dialog.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.extend.script.app.E3Exception
import cn.obsavan.apps.extend.script.app.ScriptRunner

class JsErrorCallback(private val script: String?) : ScriptRunner.ErrorCallback(){
    override fun onError(e: E3Exception) {
        DialogUtils2.showMessage("执行脚本失败 $e \n\n $script")
    }

}
