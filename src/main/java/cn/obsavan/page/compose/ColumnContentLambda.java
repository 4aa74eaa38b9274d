/*
 * Content block for a dropdown menu item that renders the captured $content composable, wrapped in
 * trace events and skip logic.
 */
package cn.obsavan.page.compose;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

public final class ColumnContentLambda implements kotlin.jvm.functions.Function3 {
    public final kotlin.jvm.functions.Function2 $content;

    public ColumnContentLambda(kotlin.jvm.functions.Function2 $content) {
        this.$content = $content;
    }

    @Override
    public final Object invoke(Object $this$DropdownMenuItem, Object $composer, Object $changed) {
        ColumnScope $this$DropdownMenuItem2 = (ColumnScope) $this$DropdownMenuItem;
        Composer $composer2 = (Composer) $composer;
        int $changed2 = ((Integer) $changed).intValue();
        Composer composer = $composer2;
        // Skips recomposition when the inputs are unchanged
        int i2 = $composer2.shouldExecute(($changed2 & 0x11) != 16, $changed2 & 1) ? 1 : 0;
        // getClass() acts as a null check on the receiver scope.
        $this$DropdownMenuItem2.getClass();
        if (i2 != 0) {
            if (ComposerKt.isTraceInProgress()) {
                // Tracing only happens while a trace is active; the label names the source
                // location of this block.
                ComposerKt.traceEventStart(502002312, $changed2, -1, "cn.obsavan.page.compose.插件行.<anonymous>.<anonymous>.<anonymous>.<anonymous> (脚本管理界面.kt:537)");
            }
            this.$content.invoke($composer2, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
