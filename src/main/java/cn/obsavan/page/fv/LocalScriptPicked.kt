/*
 * Handles a picked file: its path must end in js, in any letter case, or in lowercase txt. The
 * file is then cached through UrlRouter, and the script editor page opens with that cached path as
 * its script parameter.
 */
package cn.obsavan.page.fv

import android.content.Intent
import app.action2.UrlRouter
import cn.obsavan.apps.utils.DiaUtils

internal class LocalScriptPicked(
    private val listPage: ScriptListPage
) : (Intent) -> Unit {
    override fun invoke(it: Intent) {
        it.data?.let { uri ->
            if (uri.path?.endsWith("js", true) != true
                && uri.path?.endsWith("txt", false) != true) {
                DiaUtils.showToast("仅支持JS文件")
                return
            }
            val path = UrlRouter.cacheUriText(uri)
            // A null result from UrlRouter.cacheUriText means the file could not be read.
            if (path == null) {
                DiaUtils.showToast("无法打开文件")
            } else {
                listPage.loadUrl("m:脚本编辑?script="+path)
            }
        }
    }

}
