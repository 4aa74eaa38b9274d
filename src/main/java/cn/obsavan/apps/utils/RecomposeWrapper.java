/*
 * Restart lambda for a composable. When Compose calls it with a Composer, it runs
 * UpdateSheet.actionButton again with the saved title, enabled flag, click handler and default
 * flags.
 */
package cn.obsavan.apps.utils;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RecomposeWrapper implements Function2 {
    public final String title;
    public final boolean enabled;
    public final Function0 onClick;
    public final int changed;
    public final int defaultFlags;

    public RecomposeWrapper(final String title, final boolean enabled, final Function0 onClick, final int changed, final int defaultFlags) {
        this.title = title;
        this.enabled = enabled;
        this.onClick = onClick;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object any, final Object o) {
        any = (Composer)any;
        // The changed value is passed with bit 0x1 set, through updateChangedFlags, so the rerun
        // composable receives its saved arguments in the form Compose expects. The second invoke
        // argument is ignored.
        UpdateSheet.actionButton(this.title, this.enabled, this.onClick, (Composer)any, RecomposeScopeImplKt.updateChangedFlags(this.changed | 0x1), this.defaultFlags);
        return Unit.INSTANCE;
    }
}
