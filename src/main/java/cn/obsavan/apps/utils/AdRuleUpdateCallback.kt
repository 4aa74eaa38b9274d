package cn.obsavan.apps.utils

import ad.rule.cache.AdRuleCache
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.mbrowser.R
import functions.ValueCallback2

/**
 * Kind 0: the answer to "this rule list is installed, update it?". Choice 0 downloads the list
 * again and tells whether it was installed; any other choice does nothing.
 */
class AdRuleUpdateCallback(val sql: AdSql, val kind: Int) : (Any?) -> Any? {
    override fun invoke(which: Any?): Any? {
        if (which as Int == 0) {
            AdRuleCache.updateRules(sql, ValueCallback2<Any?, Any?> { ok ->
                App.toastRes(if (ok == true) R.string.完成 else R.string.失败)
            })
        }
        return Unit
    }
}
