package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.luyou.ad.AdReg

/**
 *
 * 屏蔽元素规则提交
 *
 **/
class AdRuleSubmitAction(
        private val rule: String,
        private val mWeb: WebKt
) : (AdReg) -> Unit
{
    // Persists the rule string, then applies the AdReg passed back from the editor. The two are
    // separate values.
    override fun invoke(it: AdReg) {
        AdManager.addRule(rule)
        App.withActivity(HideElementRuleAction(it,mWeb))
    }

}
