/*
 * Hides page elements by injecting JavaScript that sets display:none!important on every element
 * that querySelectorAll finds for the rule's selector. An empty rule.e returns before any
 * injection.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import android.content.Context
import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.toolutils.utils.StringUtils

/**
 *
 * 隐藏元素规则提交
 *
 **/
class HideElementRuleAction(
    private val rule: AdReg,
    private val web: WebKt
) : (Context) -> Unit {
    override fun invoke(it: Context) {
        if(StringUtils.isEmpty(rule?.e) == true){
            return
        }
        val css = "var ls = document.querySelectorAll(\"ruleXXX\");\n" +
                "            if(ls.length > 0){\n" +
                "                for (var i = 0;i<ls.length;i++){\n" +
                "                    ls[i].setAttribute('style', 'display:none!important');\n" +
                "                }\n" +
                "            }"
        // rule.e is escaped for double quotes because it replaces ruleXXX inside a double-quoted
        // JS string literal.
        val css2 = css.replace("ruleXXX", StringUtils.escape(rule.e,"\""))

        web.evaluateJavascript(css2)
    }
}
