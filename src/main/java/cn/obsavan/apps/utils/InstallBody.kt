/*
 * Installs an extension from a text body; errors show a message dialog, and the progress indicator
 * is stopped either way.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.mbrowser.R

fun installBody(body: String, callback: (KuoZhanSql) -> Unit) {
    try {
        // A null install result never reaches the callback.
        ExtendUtils.installStr(body) { it?.let(callback) }
    } catch (e: Exception) {
        e.printStackTrace()
        val title = App.getString2(R.string.安装失败)
        val msg = e.message ?: e.toString()
        DialogUtils2.showMessage("$title $msg")
    } finally {
        App.withActivity(StopProgress())
    }
}
