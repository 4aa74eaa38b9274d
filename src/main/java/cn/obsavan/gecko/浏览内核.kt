/*
 * Lists the two browsing engines and gives each a localized display label.
 */
package cn.obsavan.gecko

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R

/** 浏览内核：系统 WebView 或火狐 */
enum class 浏览内核 {
    系统WebView,
    火狐,
    ;

    /**
     * Looked up from App.instance string resources on each access, not cached.
     */
    val 显示名: String
        get() =
            when (this) {
                系统WebView -> App.instance.getString(R.string.内核_系统WebView)
                火狐 -> App.instance.getString(R.string.内核_火狐)
            }
}
