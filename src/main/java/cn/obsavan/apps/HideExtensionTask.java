/*
 * Marks one KuoZhanSql record hidden so it moves into the private space, then shows a toast and
 * runs onDone.
 */
package cn.obsavan.apps;

import app.ui.SwitchCallable;

import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;

import org.litepal.LitePal;

public final class HideExtensionTask implements functions.Action {
    public final long id;
    public final app.ui.SwitchCallable onDone;

    public HideExtensionTask(long id, app.ui.SwitchCallable onDone) {
        this.id = id;
        this.onDone = onDone;
    }

    @Override
    public final Object invoke() {
        KuoZhanSql kuoZhanSql = LitePal.find(KuoZhanSql.class, this.id);
        if (kuoZhanSql == null) {
            // For an unknown id it returns at once, with no toast, and onDone is not run.
            return Unit.INSTANCE;
        }
        kuoZhanSql.setHidden(true);
        kuoZhanSql.save();
        App.Companion.toastRes(R.string.已移入私密空间);
        this.onDone.invoke();
        return Unit.INSTANCE;
    }
}
