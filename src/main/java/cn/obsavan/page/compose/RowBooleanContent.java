/*
 * Replays KernelSelectDialog.stepConnector with the RowScope and boolean captured at construction,
 * not read from invoke's arguments; the Composer comes from the first argument, and flags | 0x1
 * forces the call to run.
 */
package cn.obsavan.page.compose;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

public final class RowBooleanContent
        implements kotlin.jvm.functions.Function2 {
    public final RowScope scope;
    public final boolean checked;
    public final int flags;
    public RowBooleanContent(RowScope rowScope, boolean bl, int n) {
        this.scope = rowScope;
        this.checked = bl;
        this.flags = n;
    }
    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer)object;
        KernelSelectDialog.stepConnector(this.scope, this.checked, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
        return Unit.INSTANCE;
    }
}
