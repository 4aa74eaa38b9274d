/*
 * Top-level content for a dialog. It reads the screen height from the current Configuration and
 * derives a height cap. It then hands that cap to KernelUpgradeDialogBody inside a MaterialTheme,
 * together with the message, the fromResource flag, the dialog and the activity. The fields are
 * only passed through, and this class draws nothing itself.
 */
package cn.obsavan.page.compose;

import androidx.activity.ComponentDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.unit.Dp;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class KernelUpgradeDialogContent implements Function2 {
    public final String message;
    public final boolean fromResource;
    public final ComponentDialog dialog;
    public final AppCompatActivity activity;

    public KernelUpgradeDialogContent(String message, boolean fromResource, ComponentDialog dialog, AppCompatActivity activity) {
        this.message = message;
        this.fromResource = fromResource;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i) {
        // With changed = 2, 2 & 3 = 2, so the composer may skip and skipToGroupEnd reuses the
        // earlier output. With 3 or 0 the body runs.
        if (composer.shouldExecute((i & 3) != 2, i & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(710010210, i, -1,
                        "cn.obsavan.page.compose.\u706b\u72d0\u5185\u6838\u5347\u7ea7\u5f39\u7a97.\u663e\u793a.<anonymous>.<anonymous> (\u706b\u72d0\u5185\u6838\u5347\u7ea7\u5f39\u7a97.kt:61)");
            }
            // The dialog content may take at most 88% of the screen height
            float maxHeight = composer.consume(AndroidCompositionLocals_androidKt.getLocalConfiguration()).screenHeightDp
                    * 0.88F;
            // For example, on an 800 dp tall screen the cap is 704 dp. The body lambda is
            // remembered under a fixed key, so later compositions reuse one instance with updated
            // captures. The final 7 marks the three leading null parameters as defaulted, so
            // MaterialTheme uses its default colour scheme, shapes and typography.
            MaterialThemeKt.MaterialTheme(null, null, null,
                    (Function2) ComposableLambdaKt.rememberComposableLambda(-1551607026, true,
                    new KernelUpgradeDialogBody(maxHeight, this.message, this.fromResource, this.dialog, this.activity), composer, 54),
                    composer, 3072, 7);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
    }
}
