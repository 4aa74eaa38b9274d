package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.App

class ShowDebugViewCallback constructor(val page: WebPage): listener.SelChangeListener() {

    override fun selChange(index: Int, text: String) {
        // Bundles the page with the index and text so receivers know the source.
        App.runOnUi(SelChange(index, page, text))
    }

}
