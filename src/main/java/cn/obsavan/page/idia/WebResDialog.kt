/*
 * A bottom sheet holding a list view and the web resource items it shows. Dismissing it replaces
 * resItems with a new empty list.
 */
package cn.obsavan.page.idia

import cn.wellalix.page.web.c.WebResItem
import cn.obsavan.page.ivue.listview.ListView
import app.sheet.BottomSheetFragment

class WebResDialog: BottomSheetFragment() {
    lateinit var listView:ListView
    var resItems: List<WebResItem> = arrayListOf()
    init {
        dismissCallback={
            resItems= arrayListOf()
        }
    }
}
