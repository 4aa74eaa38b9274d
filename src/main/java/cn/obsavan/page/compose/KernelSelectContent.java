/*
 * Composable content lambda that renders installedFooter with a click action bound to two mutable
 * states. The action is an UninstallActionHandler kept in the composition slot, so the same
 * instance survives recompositions.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;

import functions.Action;
import functions.BiFunction;

import kotlin.Unit;

public final class KernelSelectContent implements BiFunction {
    public final MutableState kernelState;
    public final MutableState flagState;

    public KernelSelectContent(MutableState mutableState, MutableState mutableState2) {
        this.kernelState = mutableState;
        this.flagState = mutableState2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer $composer = (Composer) obj;
        int $changed = ((Integer) obj2).intValue();
        // Skips the body when the low two mask bits equal 2, which means no change, and bit 0
        // (forced) is clear.
        if (!$composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-916057962, $changed, -1, "cn.obsavan.page.compose.内核选择内容.<anonymous>.<anonymous> (内核选择弹窗.kt:239)");
            }
            MutableState mutableState = this.kernelState;
            // Only kernelState is a key. A new kernelState instance rebuilds the handler, while a
            // different flagState alone keeps the old one.
            boolean changedInstance = $composer.changed(mutableState);
            Object value = $composer.rememberedValue();
            if (changedInstance || value == Composer.Companion.getEmpty()) {
                value = new UninstallActionHandler(mutableState, flagState);
                $composer.updateRememberedValue(value);
            }
            // Flags 0 mark the action's stability as unknown, so installedFooter compares it
            // itself.
            ComposeWidgetsKt.installedFooter((Action) value, $composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
}
