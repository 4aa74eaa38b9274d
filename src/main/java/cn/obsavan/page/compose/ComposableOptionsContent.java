/*
 * Stores the arguments of one engineSelectCard call and re-issues it on the composer given to
 * invoke, so the card can be composed again with the same values.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

public final class ComposableOptionsContent implements kotlin.jvm.functions.Function2 {
    public final int $$changed;
    /**
     * Bitmask of the engineSelectCard parameters left at their defaults, forwarded as is.
     */
    public final int $$default;
    public final long $allPath;
    public final boolean $buyAll;
    public final boolean $check;
    public final kotlin.jvm.functions.Function2 $onCheck;
    public final kotlin.jvm.functions.Function0 $onFirst;
    public final String $path;
    public final String $subPath;
    public final String $total;

    public ComposableOptionsContent(boolean $buyAll, String $path, String $subPath, String $total, long $allPath, kotlin.jvm.functions.Function0 $onFirst, boolean $check, kotlin.jvm.functions.Function2 $onCheck, int $$changed, int $$default) {
        this.$buyAll = $buyAll;
        this.$path = $path;
        this.$subPath = $subPath;
        this.$total = $total;
        this.$allPath = $allPath;
        this.$onFirst = $onFirst;
        this.$check = $check;
        this.$onCheck = $onCheck;
        this.$$changed = $$changed;
        this.$$default = $$default;
    }

    @Override
    public final Object invoke(Object $composer, Object $changed) {
        Composer $composer2 = (Composer) $composer;
        Composer $composer3 = $composer2;
        ((Integer) $changed).intValue();
        // Only $$changed gets the forced bit ORed in; $$default goes through unchanged because it
        // records defaults, not changes.
        KernelSelectDialog.engineSelectCard(this.$buyAll, this.$path, this.$subPath, this.$total, this.$allPath, this.$onFirst, this.$check, this.$onCheck, $composer3, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1), this.$$default);
        return Unit.INSTANCE;
    }
}
