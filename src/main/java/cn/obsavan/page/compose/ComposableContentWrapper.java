package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

/**
 * Restart block that re-runs installContent with the captured screen state and the three
 * callbacks.
 */
public final class ComposableContentWrapper implements lc.p {
    public final int $$changed;
    public final 界面态 $onBack;
    public final lc.a_2 $onFerrepus;
    public final lc.a_2 $onGecko;
    public final lc.a_2 $onMariner;

    public ComposableContentWrapper(界面态 $onBack, lc.a_2 $onGecko, lc.a_2 $onFerrepus, lc.a_2 $onMariner, int $$changed) {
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
        // Bit 0 is forced on so the restarted call executes instead of being skipped.
        ExtensionInstallPages.installContent(this.$onBack, this.$onGecko, this.$onFerrepus, this.$onMariner, $composer3, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
