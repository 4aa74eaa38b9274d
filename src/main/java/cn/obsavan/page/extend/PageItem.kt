package cn.obsavan.page.extend

import android.view.View

/**
 * One page of a ManagePageView: the view shown, its tab title, the kind of rows it lists
 * (`type`) and the chunk of rows loaded last (`page`).
 */
class PageItem(val view: View, val title: String = "") {
    var type = 0
    var page = 0

    /** 1 once a tab page (TabListLayout, TabPagerLayout) has been loaded. */
    var state = 0
}
