/*
 * Supplies three composable label bodies, selected by id, that each draw one line of text. Id 0
 * draws a fixed string at size 14, id 1 draws a string resource in error style, and any other id
 * draws a string resource as plain text. The id 0 body backs
 * ComposableLambdaHolder.updateSheetLabelOne, whose key matches its trace key. The first argument,
 * the content scope, is never read.
 */
package cn.obsavan.apps.utils;

import androidx.compose.material3.MaterialTheme;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.unit.TextUnitKt;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import kotlin.Unit;

public final class ButtonLabelContent implements kotlin.jvm.functions.Function3 {
    public final int id;

    public ButtonLabelContent(int i) {
        this.id = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Any id other than 0 or 1 runs the default branch.
        switch (this.id) {
            case 0:
                Composer composer = (Composer) obj2;
                int intValue = ((Number) obj3).intValue();
                // The mask 0x11 tests the force bit and the changed bits of the composer slot. For
                // example, 16 masks to 16, which permits a skip, while 17 or 0 executes.
                if (composer.shouldExecute((intValue & 0x11) != 16, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1113349763, intValue, -1, "cn.obsavan.apps.utils.ComposableSingletons$UpdateSheetKt.lambda$1113349763.<anonymous> (UpdateSheet.kt:245)");
                    }
                    // The text size is fixed at 14 rather than taken from the theme.
                    SheetText.sizedText("\u7a0d\u540e", 14f, null, composer, 6);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj2;
                int intValue2 = ((Number) obj3).intValue();
                if (composer2.shouldExecute((intValue2 & 0x11) != 16, intValue2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(929531423, intValue2, -1, "cn.obsavan.page.compose.ComposableSingletons$\u5185\u6838\u9009\u62e9\u5f39\u7a97Kt.lambda$929531423.<anonymous> (\u5185\u6838\u9009\u62e9\u5f39\u7a97.kt:410)");
                    }
                    // The label is looked up through App on every composition, so it follows the
                    // current resources.
                    String label = App.Companion.getString(R.string.\u5378\u8f7d);
                    MaterialTheme materialTheme = MaterialTheme.INSTANCE;
                    TextStyle labelMedium = materialTheme.getTypography(composer2, 6).getLabelMedium();
                    // The label is drawn by SheetText.errorLabel, which receives only the string
                    // and the composer.
                    SheetText.errorLabel(label, composer2, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                Composer composer3 = (Composer) obj2;
                int intValue3 = ((Number) obj3).intValue();
                if (composer3.shouldExecute((intValue3 & 0x11) != 16, intValue3 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(214523244, intValue3, -1, "cn.obsavan.page.compose.ComposableSingletons$\u706b\u72d0\u6269\u5c55\u5b89\u88c5\u5f39\u7a97Kt.lambda$214523244.<anonymous> (\u706b\u72d0\u6269\u5c55\u5b89\u88c5\u5f39\u7a97.kt:453)");
                    }
                    // Default branch: the text is drawn with no font weight given.
                    cn.obsavan.page.compose.ComposeText.text(App.Companion.getString(R.string.\u53d6\u6d88), null, composer3, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
