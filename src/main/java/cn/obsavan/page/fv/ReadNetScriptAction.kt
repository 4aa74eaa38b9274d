package cn.obsavan.page.fv

import app.action2.UrlRouter
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils

/**
 * Fetches a script from a network address and opens it in the create page; it runs through
 * App.runAsync.
 */
internal class ReadNetScriptAction(
    private val url: String,
    private val listPage: ScriptListPage
) : () -> Unit {
    override fun invoke() {
        val txt = NetUtils.fetchPageSimple(url,null,6)
        // The loading dialog closes before either outcome, so a failed fetch does not leave it
        // open.
        PageMg.closeLoadingDialog()
        if (txt == null) {
            DiaUtils.showToast("读取内容失败，请检查地址是否有效。")
            return
        }
        // The fetched text is encoded with UrlRouter.cacheText so it can travel as the script query
        // parameter.
        listPage.loadUrl("m:webscript-create?script="+ UrlRouter.cacheText(txt))
    }

}
