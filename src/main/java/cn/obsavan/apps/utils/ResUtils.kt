/*
 * Looks ids up through the app context; runCatching keeps every lookup failure from reaching
 * callers.
 */
package cn.obsavan.apps.utils

import cn.obsavan.apps.App

object ResUtils {

    /** 资源 id 的名称；查不到时返回 "类型/0x十六进制 id"。 */
    fun idName(id: Int, type: String): String =
        runCatching { App.getContext().resources.getResourceEntryName(id) }
            .getOrDefault("$type/0x" + Integer.toHexString(id))
}
