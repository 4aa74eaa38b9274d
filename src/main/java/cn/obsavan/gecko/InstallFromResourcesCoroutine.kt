/*
 * Delegates to the loader's 尝试从资源包安装 with the given context and adds no logic of its own.
 */
package cn.obsavan.gecko

import android.content.Context

private suspend fun 火狐内核加载器.installFromResources(app: Context) { 尝试从资源包安装(app) }
