/*
 * Replays KernelSelectDialog.radioDot with the stored boolean whenever Compose invokes it, taking
 * the Composer from the first argument and ignoring the second; flags | 0x1 forces the call to run
 * instead of being skipped.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

public final class FlaggedContent
        implements kotlin.jvm.functions.Function2 {
    public final boolean enabled;
    public final int flags;
    public FlaggedContent(boolean bl, int n) {
        this.enabled = bl;
        this.flags = n;
    }
    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer)object;
        KernelSelectDialog.radioDot(this.enabled, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
        return Unit.INSTANCE;
    }
}
