/*
 * Captures the arguments of one installContent call and replays it on the composer passed to
 * invoke, discarding the caller's own changed value.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

public final class ComposableContentWrapper implements kotlin.jvm.functions.Function2 {
    public final int $$changed;
    /**
     * A 界面态 value passed as installContent's first argument, followed by the three Function0
     * fields in order.
     */
    public final 界面态 $onBack;
    public final kotlin.jvm.functions.Function0 $onFerrepus;
    public final kotlin.jvm.functions.Function0 $onGecko;
    public final kotlin.jvm.functions.Function0 $onMariner;

    public ComposableContentWrapper(界面态 $onBack, kotlin.jvm.functions.Function0 $onGecko, kotlin.jvm.functions.Function0 $onFerrepus, kotlin.jvm.functions.Function0 $onMariner, int $$changed) {
        this.$onBack = $onBack;
        this.$onGecko = $onGecko;
        this.$onFerrepus = $onFerrepus;
        this.$onMariner = $onMariner;
        this.$$changed = $$changed;
    }

    @Override
    public final Object invoke(Object $composer, Object $changed) {
        Composer $composer2 = (Composer) $composer;
        Composer $composer3 = $composer2;
        ((Integer) $changed).intValue();
        // ORing 1 into the captured flags marks this replayed call as forced so it is not skipped.
        ExtensionInstallPages.installContent(this.$onBack, this.$onGecko, this.$onFerrepus, this.$onMariner, $composer3, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
