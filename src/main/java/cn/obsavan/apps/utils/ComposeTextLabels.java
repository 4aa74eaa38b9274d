/*
 * Supplies four composable label bodies, selected by id, each drawing one text: a fixed string at
 * size 14, two string resources and a fixed literal. Id 2 uses a semi-bold weight, and the others
 * pass null. The id 0 body backs ComposableLambdaHolder.updateSheetLabelTwo, whose key matches its
 * trace key. The scope argument is never read.
 */
package cn.obsavan.apps.utils;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import kotlin.Unit;

public final class ComposeTextLabels implements kotlin.jvm.functions.Function3 {
    public final int id;

    public ComposeTextLabels(int i) {
        this.id = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Ids other than 0, 1 and 2 all run the default branch.
        switch (this.id) {
            case 0:
                Composer composer = (Composer) obj2;
                int intValue = ((Number) obj3).intValue();
                // As in the other label bodies, the 0x11 mask allows skipping only when the
                // composer slot is marked unchanged and the force bit is clear.
                if (composer.shouldExecute((intValue & 0x11) != 16, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1761161114, intValue, -1, "cn.obsavan.apps.utils.ComposableSingletons$UpdateSheetKt.lambda$-1761161114.<anonymous> (UpdateSheet.kt:315)");
                    }
                    // This draws the same text and size as ButtonLabelContent id 0, but under its
                    // own key.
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
                        ComposerKt.traceEventStart(544505592, intValue2, -1, "cn.obsavan.page.compose.ComposableSingletons$\u706b\u72d0\u5185\u6838\u5347\u7ea7\u5f39\u7a97Kt.lambda$544505592.<anonymous> (\u706b\u72d0\u5185\u6838\u5347\u7ea7\u5f39\u7a97.kt:157)");
                    }
                    // The resource string is fetched on each composition and drawn without a
                    // weight.
                    cn.obsavan.page.compose.ComposeText.text(App.Companion.getString(R.string.\u5207\u6362\u4e3a\u7cfb\u7edfWebView), null, composer2, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj2;
                int intValue3 = ((Number) obj3).intValue();
                if (composer3.shouldExecute((intValue3 & 0x11) != 16, intValue3 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1748888938, intValue3, -1, "cn.obsavan.page.compose.ComposableSingletons$\u706b\u72d0\u6269\u5c55\u5b89\u88c5\u5f39\u7a97Kt.lambda$1748888938.<anonymous> (\u706b\u72d0\u6269\u5c55\u5b89\u88c5\u5f39\u7a97.kt:467)");
                    }
                    // Only this label sets a font weight, semi-bold.
                    cn.obsavan.page.compose.ComposeText.text(App.Companion.getString(R.string.\u6dfb\u52a0\u6269\u5c55), FontWeight.Companion.getSemiBold(), composer3, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer3.skipToGroupEnd();
                }
                return Unit.INSTANCE;
            default:
                Composer composer4 = (Composer) obj2;
                int intValue4 = ((Number) obj3).intValue();
                if (composer4.shouldExecute((intValue4 & 0x11) != 16, intValue4 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-578590152, intValue4, -1, "cn.obsavan.page.fv.ComposableSingletons$FvTestKt.lambda$-578590152.<anonymous> (FvTest.kt:82)");
                    }
                    // A literal string is passed with changed flags 6, while the resource-based
                    // labels pass 0.
                    cn.obsavan.page.compose.ComposeText.text("\u5237\u65b0", null, composer4, 6);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer4.skipToGroupEnd();
                }
                return Unit.INSTANCE;
        }
    }
}
