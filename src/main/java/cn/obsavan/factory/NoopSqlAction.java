/*
 * Callback that only checks its argument is a KuoZhanSql and does nothing else.
 */
package cn.obsavan.factory;

import cn.obsavan.apps.sql.KuoZhanSql;

import kotlin.Unit;

import functions.ValueCallback2;

public final class NoopSqlAction implements ValueCallback2 {
    @Override
    public final Object invoke(Object obj) {
        ((KuoZhanSql) obj).getClass();
        return Unit.INSTANCE;
    }
}
