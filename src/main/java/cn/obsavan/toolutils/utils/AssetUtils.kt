/*
 * Checks whether an asset exists by listing the folder part of the path and matching each entry
 * against the trimmed name; an IOException counts as absent.
 */
package cn.obsavan.toolutils.utils

import android.content.Context
import java.io.IOException

object AssetUtils {
    fun assetExists(context: Context, fileName: String?): Boolean {
        var name = fileName
        val assetManager = context.assets
        try {
            // With no folder part, the root asset folder is listed and the whole name is compared.
            var dir = substringBeforeLast(name ?: "", "/")
            if (dir == null) {
                dir = ""
            } else {
                name = substringAfterLast(name ?: "", "/")
            }
            val fileNames: Array<String> = assetManager.list(dir)!!
            for (file in fileNames) {
                if (file == name!!.trim { it <= ' ' }) {
                    return true
                }
            }
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }
    }
}
