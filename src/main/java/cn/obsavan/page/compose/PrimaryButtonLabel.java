/*
 * Draws the text given at construction in semi-bold through ComposeText.text as a three-argument
 * Compose content lambda, of which only the Composer and the changed flags are read.
 */
package cn.obsavan.page.compose;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.Unit;

public final class PrimaryButtonLabel
        implements kotlin.jvm.functions.Function3 {
    public final String text;
    public PrimaryButtonLabel(String string) {
        this.text = string;
    }
    @Override
    public final Object invoke(Object object, Object object2, Object object3) {
        Composer composer = (Composer)object2;
        int n = (Integer)object3;
        // For n = 16, n & 0x11 is 16, so shouldExecute gets false and 0 and may skip to the group
        // end; for n = 17 it gets true and the text is drawn.
        if (composer.shouldExecute((n & 0x11) != 16, n & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1150820068, n, -1, "cn.obsavan.page.compose.\u4e3b\u64cd\u4f5c\u6309\u94ae.<anonymous> (\u5185\u6838\u9009\u62e9\u5f39\u7a97.kt:561)");
            }
            ComposeText.text(this.text, FontWeight.Companion.getSemiBold(), composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
