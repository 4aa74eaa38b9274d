/*
 * On confirmation, turns a CSS selector into an element-hiding rule of the form |origin##selector.
 * It then opens a text editor so the rule can be changed before view.addAdRule records it.
 */
package cn.wellalix.widget.elemDebug

import cn.obsavan.apps.App
import cn.obsavan.page.ivue.TextEditer

private class CssRuleConfirmCallback(
    private val view: ElemDebugView,
    private val cssRule: String,
) : (Boolean) -> Unit {

    override fun invoke(isConfirm: Boolean) {
        if (isConfirm) {
            var url = view.nListener.url
            if (url != null) {
                var end = url.indexOf("/", 8)
                if (end != -1)
                    url = url.substring(0, end)
            }
            var build = StringBuilder().append('|')
            build.append(url).append("##").append(cssRule)
            App.runOnUi {
                TextEditer.show(
                    it,
                    3,
                    "Add AdBlock Rule",
                    build.toString()
                ) { rule ->
                    view.addAdRule(rule)
                }
            }
        }
    }
}
