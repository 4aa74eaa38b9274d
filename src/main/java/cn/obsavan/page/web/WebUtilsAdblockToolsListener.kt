/*
 * Forwards element-tool events to the page's ad-block view and ignores selection changes; size
 * updates are dropped without that view, while rule changes throw without it.
 */
package cn.obsavan.page.web

import cn.wellalix.page.web.WebPage
import cn.obsavan.page.web.cf.OnElementToolsListener

class WebUtilsAdblockToolsListener(private val page: WebPage): OnElementToolsListener() {

    override fun selChange(type: Int, code: String) {
    }

    override fun onParentItemSizeUp(i: Int) {
        page.viewAdblock?.setParentSize(i)
    }

    override fun onChangeHideElementRule(v: String) {
        page.viewAdblock!!.onCurHideRuleChanage(v)
    }

}
