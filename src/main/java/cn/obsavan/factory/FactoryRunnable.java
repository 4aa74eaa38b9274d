/*
 * Action that calls VersionFactory.checkUpdate with the flag captured at construction, so the call
 * can be passed around as a no-argument callback.
 */
package cn.obsavan.factory;

import kotlin.Unit;

import functions.Action;

public final class FactoryRunnable implements Action {
    public final boolean flag;

    public final VersionFactory factory;

    public FactoryRunnable(VersionFactory versionFactory, boolean z) {
        this.factory = versionFactory;
        this.flag = z;
    }

    @Override
    public final Object invoke() {
        this.factory.checkUpdate(this.flag);
        return Unit.INSTANCE;
    }
}
