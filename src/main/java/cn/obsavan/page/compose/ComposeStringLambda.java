/*
 * Restart lambda that re-invokes tabItem with the captured text, enabled flag and click action
 * whenever Compose recomposes that scope.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import functions.Action;
import functions.BiFunction;

import kotlin.Unit;

public final class ComposeStringLambda implements BiFunction {
    public final String text;
    public final boolean enabled;
    public final Action onClick;
    public final int changedFlags;

    public ComposeStringLambda(String str, boolean z, Action action, int i) {
        this.text = str;
        this.enabled = z;
        this.onClick = action;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).getClass();
        // Bit 0 is forced on so tabItem runs instead of skipping. The mask passed in by Compose is
        // only null-checked, not used.
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        脚本管理界面Kt.tabItem(this.text, this.enabled, this.onClick, composer, iUpdateChangedFlags);
        return Unit.INSTANCE;
    }
}
