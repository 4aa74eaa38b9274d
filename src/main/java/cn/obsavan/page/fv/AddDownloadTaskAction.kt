/*
 * Handles menu choice 0 by asking for an address in a text dialog and queuing it as a download.
 * Any other index does nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.WebUtils
import cn.obsavan.toolutils.utils.StringUtils

internal class AddDownloadTaskAction : (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (p1 == 0) {
            DiaUtils.showTextInputDialog(
                App.getString(R.string.添加下载任务), App.getString(R.string.地址),
                "") {

                // Input must be non-empty and contain a dot, so "abc" is rejected with a toast
                // while "a.b" is turned into a URL.
                if (StringUtils.isEmpty(it) || !it.contains(".")) {
                    App.toast(App.getString(R.string.地址无效))
                } else {
                    val url = StringUtils.toUrl(it)

                    WebUtils.addDownload(url, it)
                }
            }
        }
    }

}
