/*
 * Compose content lambda that draws the stored text at size 14 in semibold through
 * SheetText.sizedText. The first argument is ignored, the second is the Composer and the third
 * holds the changed flags.
 */
package cn.obsavan.apps.utils;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class MainButtonText implements Function3 {
    public final String text;

    public MainButtonText(String text) {
        this.text = text;
    }

    @Override
    public final Object invoke(Object Modifier, Object composer, Object i) {
        final Composer composer2 = (Composer) composer;
        final int n2 = (int) i;
        // shouldExecute gets false only when the flags masked with 0x11 equal 0x10, as with 16 or
        // 18. In that case the composer may skip, and skipToGroupEnd is called. The trace start
        // and end calls are paired and run only while tracing is active.
        if (composer2.shouldExecute((n2 & 0x11) != 0x10, n2 & 0x1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(868699608, n2, -1, "cn.obsavan.apps.utils.主按钮.<anonymous> (UpdateSheet.kt:392)");
            }
            SheetText.sizedText(this.text, 14f, FontWeight.Companion.getSemiBold(), composer2, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return Unit.INSTANCE;
            }
        } else {
            composer2.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
