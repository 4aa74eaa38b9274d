/*
 * Restart lambda for two composables. Compose calls it with a Composer and a change mask, and it
 * re-invokes either scriptManagerScreen or extensionList with the captured arguments. The
 * constructor's last int picks the target, so one class serves both call sites.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import functions.Action;
import functions.BiFunction;
import functions.ValueCallback2;

import kotlin.Unit;

public final class ComposeCallWrapper implements BiFunction {
    /**
     * 0 re-enters scriptManagerScreen; every other value re-enters extensionList.
     */
    public final int kind;
    public final int bitFlags;
    public final boolean enabled;
    public final ValueCallback2 onUrl;
    public final Action onConfirm;
    public final Action onDismiss;
    public final int changedFlags;

    public ComposeCallWrapper(int i, boolean z, ValueCallback2 valueCallback2, Action action, Action action2, int i2, int i3) {
        this.kind = i3;
        this.bitFlags = i;
        this.enabled = z;
        this.onUrl = valueCallback2;
        this.onConfirm = action;
        this.onDismiss = action2;
        this.changedFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                // OR-ing in bit 0 marks the recomposition as forced, so the re-entered composable
                // does not skip. updateChangedFlags converts the captured flags for the new call,
                // and the incoming mask is read but not used.
                int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                脚本管理界面Kt.scriptManagerScreen(this.bitFlags, this.enabled, this.onUrl, this.onConfirm, this.onDismiss, composer, iUpdateChangedFlags);
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Number) obj2).intValue();
                int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                脚本管理界面Kt.extensionList(this.bitFlags, this.enabled, this.onUrl, this.onConfirm, this.onDismiss, composer2, iUpdateChangedFlags2);
                return Unit.INSTANCE;
        }
    }
}
