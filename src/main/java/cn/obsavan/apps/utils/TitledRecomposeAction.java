/*
 * Restart lambda that runs UpdateSheet.updateIcon again with the saved enabled flag, title and
 * subtitle when Compose recomposes this group.
 */
package cn.obsavan.apps.utils;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TitledRecomposeAction implements Function2 {
    public final boolean enabled;
    public final String title;
    public final String subtitle;
    public final int changed;

    public TitledRecomposeAction(final int changed, final String title, final String subtitle, final boolean enabled) {
        this.enabled = enabled;
        this.title = title;
        this.subtitle = subtitle;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object any, final Object o) {
        any = (Composer)any;
        // The changed value is passed with 0x1 set, through updateChangedFlags, and the second
        // invoke argument is ignored. The constructor takes changed as its first parameter.
        UpdateSheet.updateIcon(this.enabled, this.title, this.subtitle, (Composer)any, RecomposeScopeImplKt.updateChangedFlags(this.changed | 0x1));
        return Unit.INSTANCE;
    }
}
