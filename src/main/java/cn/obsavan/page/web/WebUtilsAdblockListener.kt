/*
 * Answers the element-hide panel for one page and web view: cancel closes the panel, and a
 * position change goes to a script function in the page. Submit closes the panel, builds a
 * host-scoped rule from the current URL and parses it; only when parsing yields an AdReg is the
 * rule stored in AdRuleCache and sent to the web view.
 */
package cn.obsavan.page.web

import ad.rule.cache.AdRuleCache
import ad.rule.cache.AdRuleParser
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBefore

class WebUtilsAdblockListener(private val page: WebPage, private val mWeb: WebKt): ElementHideView.Listener {
    override fun web(): WebKt = mWeb

    // 取消选择

    override fun cancel() {
        WebUtils.closeElementHideView(page)
    }

    override fun setHidePos(i: Int) {
        mWeb.evaluateJavascript("javascript:m_chanegHideElementIndex($i)")
    }

    override fun submit(ruleStr: String) {
        WebUtils.closeElementHideView(page)
        var url: String = mWeb.getUrl()
        url = if (url.isNullOrEmpty()) {
            ""
        } else {
            if (url.contains("://")) {
                url = url.substringAfter("://") ?: url
            }
            if (url.contains("/")) {
                url = url.substringBefore("/") ?: url
            }
            if (url.contains(":")) {
                url = url.substringBefore(":") ?: url
            }
            url
        }

        val rr = "${url}##${ruleStr}"
        AdRuleParser.parseLine(rr) { reg: AdReg ->
            AdRuleCache.addRule(rr)
            WebUtils.sengHideElementRule(mWeb, reg)
        }
    }

}
