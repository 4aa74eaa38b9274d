/*
 * Relays each element-tool selection change on a web page to App.withActivity as a
 * DebugSelectionChange.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App
import cn.obsavan.page.web.cf.OnElementToolsListener

class ShowDebugViewCallback constructor(val page: WebPage): OnElementToolsListener() {

    override fun selChange(index: Int, text: String) {
        // The constructor's page is passed along with the index and text.
        App.withActivity(DebugSelectionChange(index, page, text))
    }

}
