/*
 * Asks how the selected download items should be deleted, then applies the answer to each item's
 * path on a coroutine, creating the shared download manager first if none exists.
 */
package cn.obsavan.page.fv

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.mtools.net.DownloadManagerHolder
import cn.obsavan.mtools.net.download.MDownload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 批量删除
 */
object BatchDeleteConfirm : (List<ListItem>) -> Unit {

    override fun invoke(ls: List<ListItem>) {
        if (ls.isEmpty()) return

        DiaUtils.showThreeButtonDialog(
            App.getString(R.string.删除确认),
            App.getString(R.string.是否删除记录及文件),
            App.getString(R.string.同时删除文件),
            App.getString(R.string.仅删除记录), App.getString(R.string.取消),
            { t ->
                CoroutineScope(kotlinx.coroutines.u0_2.c).launch {
                    ls.forEach {
                        // Choice 2 deletes nothing; choice 0 passes true and choice 1 passes false
                        // as delete's second argument, for every item's path in it.t.
                        if (t != 2) {
                            if (DownloadManagerHolder.instance == null) {
                                DownloadManagerHolder.instance = MDownload()
                            }
                            DownloadManagerHolder.instance!!.delete(it.t, t == 0)
                        }
                    }

                }
            })
    }

}
