package cn.obsavan.apps.utils

import android.os.Bundle
import app.action2.UrlRouter
import app.fragment2.BaseTabFragment
import cn.obsavan.apps.App
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.page.web.WebPage

/**
 * Kind 2 (page menu "阅读"): receives the html of a web page and opens it in a reader page on the
 * same tab fragment, with the page's sign and url. Kind 4 (FrameDialogAction) hands the shown popup
 * to UiActionLambda's dialog branch with the same action and layout.
 */
class ConfirmCallback(val first: Any?, val second: Any?, val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            2 -> {
                val frag = first as BaseTabFragment
                val page = second as WebPage
                val code = p1 as String
                // Built on the UI thread, whatever thread delivers the html.
                App.runOnUi {
                    val readerPage = ReaderPage()
                    readerPage.arguments = Bundle()
                    readerPage.requireArguments().putString("page", page.PAGE_SIGN)
                    readerPage.requireArguments().putString("url", page.getUrl())
                    readerPage.requireArguments().putString("code", UrlRouter.cacheText(code))
                    frag.openPage(readerPage, false, false)
                }
            }
            4 -> UiActionLambda(first, second, kind).invoke(p1)
        }
    }
}
