/*
 * Shows a list load failure, with the message, as the adapter's empty view and stops the load-more
 * footer's loading state when one is shown.
 */
package cn.obsavan.apps.extend.mk._shuju.LieBiao

import android.view.View
import android.widget.TextView

import cn.obsavan.mbrowser.R
import host.PageHost

class QvPuTongLieBiaoLoadError(private val biao: QvPuTongLieBiao, private val msg: String): (PageHost) -> Unit {
    override fun invoke(it: PageHost) {
        biao.dataAdapter.let { ada->
            if (ada.getLoadMoreViewCount() != 0){
                ada.loading = false
                ada.loadMoreView.status = 3
                ada.notifyItemChanged(ada.getLoadMoreViewPosition())
            }

            ada.setEmptyView(
                run{
                    val errView = "加载失败：$msg"
                    val ret = View.inflate(biao.context, R.layout.f_error, null) as TextView
                    ret.text = errView
                    ret
                }
            )
        }
    }
}
