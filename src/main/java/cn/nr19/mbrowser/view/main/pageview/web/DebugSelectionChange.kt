/*
 * Passes code to the page's debug view as element data only when type is 0 and that view exists;
 * otherwise it does nothing.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import cn.wellalix.page.web.WebPage

/**
 *
 * 调试界面选择变更回调
 *
 **/
class DebugSelectionChange(
        private val type: Int,
        private val page: WebPage,
        private val code: String
) : (Context) -> Unit {
    override fun invoke(it: Context) {
        if(0 == type){
            page.mDebugView?.let {
                it.setElementData(code)
            }
        }
    }

}
