package cn.obsavan.page.fv

import cn.wellalix.page.web.WebPage
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.page.ivue.listview.flist.FListItem
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.page.mso.MsoPage
import cn.obsavan.page.mso.WebFragment
import cn.obsavan.theme.app.Fp

class ExecuteScriptMenu(
    private val item: FListItem,
    private val listPage: ScriptListPage
) : (Fp) -> Unit {
    /**
     * Runs one script menu entry in the current web view, then calls onOpenPageListener.
     */
    override fun invoke(t: Fp) {
        t.getPage()?.let { iPage ->
            val item: ListItem = item
            val cmp: LocalVueFrame = listPage
            if (iPage is WebPage || iPage is MsoPage) {
                //window.mbrowser_yy_menu.<unid>[<index>]
                val script = """
                        window.mbrowser_yy_menu.${item.getData("unid")}[${item.id}]()
                    """.trimIndent()

                if (iPage is WebPage) {
                    iPage.mWeb?.evaluateJavascript(script)
                } else if (iPage is MsoPage && iPage.cur() is WebFragment) {
                    (iPage.cur() as WebFragment).web?.evaluateJavascript(script)
                }
                // Called only for WebPage and MsoPage, even when no web view was available.
                cmp.onOpenPageListener?.invoke()
            }
        }
    }
}
