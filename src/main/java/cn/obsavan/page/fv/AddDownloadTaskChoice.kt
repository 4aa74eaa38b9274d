/*
 * Handles the add-download menu choice: index 0 opens a text input for an address, which
 * AddDownloadUrlInput handles; other indices do nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R

object AddDownloadTaskChoice: (Int) -> Unit {

    override fun invoke(t: Int) {
        when (t) {
            0 -> {
                DiaUtils.showTextInputDialog(
                    App.getString(R.string.添加下载任务),
                    App.getString(R.string.地址), "",
                    AddDownloadUrlInput
                )
            }
        }
    }

}
