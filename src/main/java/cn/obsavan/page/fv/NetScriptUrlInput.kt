/*
 * Takes a typed script address, normalises it with uNetUrl and stops with a toast unless uIsNetUrl
 * accepts it; otherwise it shows a loading dialog and runs ReadNetScriptAction on App's normal
 * thread, which closes that dialog.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.utils.uIsNetUrl
import cn.obsavan.utils.uNetUrl

internal class NetScriptUrlInput(
    private val listPage: ScriptListPage
) : (String) -> Unit {
    override fun invoke(it: String) {
        it.uNetUrl(null).let { url ->
            if (!url.uIsNetUrl()) {
                DiaUtils.showToast("地址无效")
                return
            }
            PageMg.showLoadingDialog("正在读取")
            App.runOnNormalThread(ReadNetScriptAction(url, listPage))
        }
    }
}
