/*
 * Network callback for an install: success hands the source and callback to a ConfirmCallback on
 * the current activity, and an error shows an install-failed dialog.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.mbrowser.R

class InstallCallback(
    val source: String,
    val callback: (KuoZhanSql) -> Unit
) : NetCallback {

    override fun onSuccess(result: String, response: okhttp3.Headers) {
        val callback = ConfirmCallback(source, callback)
        App.withActivity(callback)
    }

    override fun error(result: String) {
        val title = App.getString2(R.string.安装失败)
        // The error text is prefixed with a full-width space.
        val msg = "　$result"
        App.withActivity(ConfirmOrEditAction(
            null,
            title,
            msg,
            null,
            { },
            0
        ))
    }
}
