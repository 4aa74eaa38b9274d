package cn.obsavan.page.web

import ad.rule.cache.AdRuleCache
import cn.obsavan.apps.luyou.ad.AdReg
import cn.wellalix.page.web.WebKt

/**
 * What the element-hide tool does with a submitted rule once it parses: keep the rule text and hide
 * the matched elements in the page now (as WebUtilsAdblockListener.submit does).
 */
object WebUtilsShowAdblockView1 {
    @JvmStatic
    fun submitLambda(rule: String, web: WebKt, reg: AdReg): Any {
        AdRuleCache.addRule(rule)
        WebUtils.sengHideElementRule(web, reg)
        return Unit
    }
}
