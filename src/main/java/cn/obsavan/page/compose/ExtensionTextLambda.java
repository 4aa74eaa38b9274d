/*
 * Button row content chosen by kind: kind 0 shows the 仍查看扩展弹窗 string resource, and every other
 * kind shows one fixed literal label. Both branches follow the same Compose pattern: null-check
 * the RowScope, let the composer skip when nothing changed, and wrap the drawing in an optional
 * trace event.
 */
package cn.obsavan.page.compose;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ExtensionTextLambda implements Function3 {

    /**
     * Only 0 has its own branch, and all other values share the default.
     */
    public final int kind;

    public ExtensionTextLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        switch (kind) {
            case 0: {
                RowScope rowScope = (RowScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int i = (Integer) changedArg;
                // This serves only as a null check, since getClass throws NullPointerException
                // when the scope is null.
                rowScope.getClass();
                // With changed = 16, 16 & 17 = 16, so the first argument is false and the composer
                // may skip. With 17 or 0 the result is true and the body runs.
                if (composer.shouldExecute((i & 17) != 16, i & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1235508978, i, -1,
                                "cn.obsavan.page.compose.ComposableSingletons$\u706b\u72d0\u6269\u5c55\u5185\u6838\u5f15\u5bfcKt.lambda$-1235508978.<anonymous> (\u706b\u72d0\u6269\u5c55\u5185\u6838\u5f15\u5bfc.kt:103)");
                    }
                    String str = App.Companion.getString2(R.string.仍查看扩展弹窗);
                    ComposeText.text(str, null, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // Skipping keeps the output of the previous composition for this group.
                    composer.skipToGroupEnd();
                }

                return Unit.INSTANCE;
            }

            default: {
                RowScope rowScope = (RowScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int i = (Integer) changedArg;

                rowScope.getClass();

                // This uses the same skip test as kind 0; only the trace key and the label differ.
                if (composer.shouldExecute((i & 17) != 16, i & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1324359616, i, -1,
                                "cn.obsavan.page.fv.ComposableSingletons$FvTestKt.lambda$1324359616.<anonymous> (FvTest.kt:92)");
                    }
                    // This is the same literal label that RowTextLambda kind 2 draws.
                    ComposeText.text("\u6dfb\u52a0", null, composer, 6);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }

                return Unit.INSTANCE;
            }
        }
    }
}
