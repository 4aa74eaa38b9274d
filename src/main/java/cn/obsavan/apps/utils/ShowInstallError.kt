/*
 * Shows the install-failed title plus the exception message, falling back to toString.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R

fun showInstallError(e: Exception) {
    val title = App.getString2(R.string.安装失败)
    val msg = e.message ?: e.toString()
    DialogUtils2.showMessage("$title $msg")
}
