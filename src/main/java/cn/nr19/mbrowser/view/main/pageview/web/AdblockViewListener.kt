/*
 * Turns a CSS selector picked in the element-hiding view into a host-scoped rule of the form
 * host##selector and opens the rule editor with it. AdRuleSubmitAction receives the same string as
 * its rule. selectIndex passes index changes to a page script, and cancel only removes the view.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.apps.luyou.ad.AdRuleEditor
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.toolutils.utils.StringUtils

class AdblockViewListener(
    private val page: WebPage,
    private val web: WebKt
) : ElementHideView.Callback
{
    override fun submit(ruleStr: String) {
        WebUtils.removeAdblockView(page)
        // 提交规则
        val r = StringBuilder()
        val url: String = web.getUrl()!!

        if(StringUtils.isEmpty(url)){
            r.append("")
        }else{
            var tmpUrl = url
            if(tmpUrl.contains("://")){
                tmpUrl = StringUtils.substringAfter(tmpUrl,"://") ?: tmpUrl
            }
            if(tmpUrl.contains("/")){
                tmpUrl = StringUtils.substringBefore(tmpUrl,"/") ?: tmpUrl
            }
            if(tmpUrl.contains(":")){
                tmpUrl = StringUtils.substringBefore(tmpUrl,":") ?: tmpUrl
            }
            r.append(tmpUrl)
        }
        r.append("##")
        r.append(ruleStr)
        // 提交规则
        AdRuleEditor.show(r.toString(), AdRuleSubmitAction(r.toString(),web))
    }

    override fun selectIndex(i: Int) {
        web.evaluateJavascript("javascript:m_chanegHideElementIndex($i)")
    }

    override fun cancel() {
        WebUtils.removeAdblockView(page)
    }
}
