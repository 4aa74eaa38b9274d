/*
 * Composable content lambda that shows firefoxKernelDetail for one kernel entry. It passes the
 * current value of an install-status State plus the captured selection, text and enabled values.
 * Reading the State here subscribes this scope, so a status change recomposes it. The click action
 * is an InstallCallback remembered in the slot and rebuilt when the flag, the State or the Context
 * changes.
 */
package cn.obsavan.page.compose;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.State;

import cn.obsavan.gecko.InstallCallback;
import cn.obsavan.gecko.火狐安装状态;

import functions.Action;
import functions.BiFunction;

import kotlin.Unit;

public final class KernelStatusLambda implements BiFunction {
    public final boolean selected;
    public final String text;
    public final boolean enabled;
    public final boolean installFlag;
    public final State installState;
    public final Context context;

    public KernelStatusLambda(boolean z, String str, boolean z2, boolean z3, State state, Context context) {
        this.selected = z;
        this.text = str;
        this.enabled = z2;
        this.installFlag = z3;
        this.installState = state;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int iIntValue = ((Integer) obj2).intValue();
        // Skips when the low two mask bits are exactly 2, that is, unchanged and not forced.
        if (!composer.shouldExecute((iIntValue & 3) != 2, iIntValue & 1)) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1290165505, iIntValue, -1, "cn.obsavan.page.compose.内核选择内容.<anonymous>.<anonymous> (内核选择弹窗.kt:260)");
            }
            State state = this.installState;
            火狐安装状态 installState = (火狐安装状态) state.getValue();
            boolean z = this.installFlag;
            // The non-short-circuit | makes every changed() call run. Each one reads and stores a
            // slot, so skipping any of them would shift the slots of later calls.
            boolean zChanged = composer.changed(z) | composer.changed(state);
            Context context = this.context;
            boolean zChangedInstance = zChanged | composer.changedInstance(context);
            Object objRememberedValue = composer.rememberedValue();
            if (zChangedInstance || objRememberedValue == Composer.Companion.getEmpty()) {
                objRememberedValue = new InstallCallback(z, context, state);
                composer.updateRememberedValue(objRememberedValue);
            }
            Action action = (Action) objRememberedValue;
            // The status class's $stable value is passed as the change mask for this call.
            int i = 火狐安装状态.$stable;
            ComposeWidgetsKt.firefoxKernelDetail(installState, this.selected, this.text, this.enabled, action, composer, i);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
