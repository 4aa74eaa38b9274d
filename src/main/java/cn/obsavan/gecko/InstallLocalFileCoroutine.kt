/*
 * Thin suspending wrapper that passes the context and archive path to 从本地文件安装.
 */
package cn.obsavan.gecko

import android.content.Context

private suspend fun 火狐内核加载器.installFromLocalFile(context: Context, archivePath: String) {
    从本地文件安装(context, archivePath)
}
