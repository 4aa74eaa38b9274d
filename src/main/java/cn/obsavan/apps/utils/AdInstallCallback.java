/*
 * One-argument callback for ad-rule installs whose action depends on kind. Kind 0 refreshes the ad
 * rule cache for the stored rule when it receives 0. Any other kind receives a success flag and
 * shows a success or failure message followed by the rule's name; on failure it also deletes the
 * rule record.
 */
package cn.obsavan.apps.utils;

import ad.rule.cache.AdRuleCache;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.AdSql;

import functions.ValueCallback2;

import kotlin.Unit;

public final class AdInstallCallback implements ValueCallback2 {
    public final int kind;
    public final AdSql sql;

    public AdInstallCallback(AdSql sql, int kind) {
        this.kind = kind;
        this.sql = sql;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                // Any result other than 0 leaves the cache untouched.
                if (((Integer) arg).intValue() == 0) {
                    androidx.camera.camera2.impl.w_2 loadCallback = new androidx.camera.camera2.impl.w_2(26);
                    AdRuleCache.INSTANCE.updateRules(this.sql, loadCallback);
                }
                return Unit.INSTANCE;
            default: {
                boolean success = (Boolean) arg;
                AdSql sql = this.sql;
                if (success) {
                    DialogUtils2.showMessage(App.Companion.getString(cn.obsavan.mbrowser.R.string.安装规则成功) + "\n" + sql.getName());
                } else {
                    DialogUtils2.showMessage(App.Companion.getString(cn.obsavan.mbrowser.R.string.安装规则失败) + "\n" + sql.getName());
                    sql.delete();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
