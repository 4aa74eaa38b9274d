/*
 * Replays one showUpgradeContent call with the captured text, loading flag and two callbacks on
 * whichever composer invoke receives, and returns Unit.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

public final class ComposableSwitchContent implements kotlin.jvm.functions.Function2 {
    /**
     * Changed flags from the original call; invoke ORs in 1 to force the replayed call, then
     * passes them through updateChangedFlags.
     */
    public final int $$changed;
    public final String $data;
    public final boolean $loading;
    public final kotlin.jvm.functions.Function0 $onCancel;
    public final kotlin.jvm.functions.Function0 $onOk;

    public ComposableSwitchContent(String $data, boolean $loading, kotlin.jvm.functions.Function0 $onOk, kotlin.jvm.functions.Function0 $onCancel, int $$changed) {
        this.$data = $data;
        this.$loading = $loading;
        this.$onOk = $onOk;
        this.$onCancel = $onCancel;
        this.$$changed = $$changed;
    }

    @Override
    public final Object invoke(Object $composer, Object $changed) {
        Composer $composer2 = (Composer) $composer;
        Composer $composer3 = $composer2;
        ((Integer) $changed).intValue();
        UpgradeDialogKt.showUpgradeContent(this.$data, this.$loading, this.$onOk, this.$onCancel, $composer3, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
