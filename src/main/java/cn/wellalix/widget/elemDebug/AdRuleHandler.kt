/*
 * When invoked with true, joins the page origin and the given CSS rule into an element-hiding rule
 * "|<origin>##<css>", opens it for editing, and passes the edited text to
 * WebDebugView.createAdRule; false does nothing.
 */
package cn.wellalix.widget.elemDebug

import cn.obsavan.apps.App
import cn.obsavan.page.ivue.TextEditer

internal class AdRuleHandler(private val debugView: WebDebugView, private val cssRule: String) : (Boolean) -> Unit {

    override fun invoke(advertHere: Boolean) {
        if (advertHere) {
            // 规则只取到域名部分
            val currentUrl = debugView.nListener.getUrl()
            val httpEnd = currentUrl?.indexOf("/", 8)
            val baseUrl = if (httpEnd == -1) currentUrl else currentUrl?.substring(0, httpEnd ?: 0)

            val codeAd = "|" + baseUrl + "##" + cssRule
            App.withActivity {
                TextEditer.show(this, 3, "Add AdBlock Rule", codeAd) { tt ->
                    debugView.createAdRule(tt)
                }
            }
        }
    }
}
