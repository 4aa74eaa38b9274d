/*
 * Applies one stored script to whatever page the tab fragment is showing. The list row's id
 * selects a WebScriptSql row, which ExtendUtils converts before it is handed to the page. A
 * WebPage takes the script itself. An MsoPage is served only when its current fragment is a
 * WebFragment with a WebView, and then WebUtils injects the script with NoOpAction as the
 * callback.
 */
package cn.obsavan.page.fv

import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.page.mso.WebFragment
import cn.obsavan.page.web.WebUtils
import app.fragment2.BaseTabFragment
import org.litepal.LitePal

class AddScriptToPage(
    private val listItem: FListItem
) : (BaseTabFragment) -> Unit {
    override fun invoke(it: BaseTabFragment) {
        // A null current page, a page of any other type, or no row for the id leaves everything
        // unchanged.
        it.currentPage?.let { iPage->
            val item: ListItem = listItem
            when(iPage) {
                is WebPage -> {
                    val yy = LitePal.find(WebScriptSql::class.java, item.id.toLong())
                    if (yy != null) {
                        iPage.putScript(
                            ExtendUtils.toWebScriptItem(yy)
                        )
                    }
                }
                is MsoPage -> {
                    val frg = iPage.cur()
                    if (frg is WebFragment) {
                        frg.webView?.let { web ->
                            LitePal.find(WebScriptSql::class.java, item.id.toLong())?.let { yy ->
                                WebUtils.putScript(
                                    web,
                                    ExtendUtils.toWebScriptItem(yy),
                                    NoOpAction
                                )
                            }
                        }
                    }
                }
            }
        }
    }

}
