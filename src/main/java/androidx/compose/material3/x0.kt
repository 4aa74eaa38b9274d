package androidx.compose.material3

import ad.rule.cache.AdRuleCache
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.apps.sql.AdSql
import cn.obsavan.apps.utils.AdInstallCallback

/**
 * Two-argument callback; [kind] picks what it does with the pair it receives. Kind 6 takes the
 * name and address typed for a third-party ad rule list (ExtendUtils.installAdRule): the list is
 * recorded, then downloaded and installed, and AdInstallCallback kind 1 reports the result.
 * Other kinds do nothing.
 */
class x0(@JvmField val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            // Composable labels of the script menus (ComposableLambdaHolderH): p1 is the composer, p2 the changed mask.
            7 -> (@Composable { Text(App.getString2(R.string.分享)) } as (Composer, Int) -> Unit)(p1 as Composer, p2 as Int)
            8 -> (@Composable { Text("从网络安装") } as (Composer, Int) -> Unit)(p1 as Composer, p2 as Int)
            6 -> {
                val sql = AdSql()
                sql.name = p1 as String
                sql.upurl = p2 as String
                sql.save()
                AdRuleCache.updateRules(sql, AdInstallCallback(sql, 1))
            }
        }
        return Unit
    }
}
