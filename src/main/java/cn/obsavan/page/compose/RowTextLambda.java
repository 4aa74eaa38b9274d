/*
 * Implements the three-argument composable shape of a button's row content, so one class can
 * supply several labels. Kinds 0 and 1 resolve string resources through App.Companion.getString2
 * each time they draw, and kind 2 draws a fixed literal. Each drawn case guards the scope, asks
 * the composer whether to run and brackets the work with optional trace events.
 * ComposeLambdaRegistry wraps kind 0 as a shared singleton.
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

/**
 * Row content for buttons, chosen by kind. Kinds 0, 1 and 2 draw a fixed label. Every other value,
 * including unexpected ones, draws nothing.
 */
public final class RowTextLambda implements Function3 {

    /**
     * kind is fixed at construction and invoke switches on it on every call, so one instance
     * always draws the same content.
     */
    public final int kind;

    public RowTextLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object scopeArg, Object composerArg, Object changedArg) {
        switch (kind) {
            case 0: {
                RowScope rowScope = (RowScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int i = (Integer) changedArg;
                // getClass acts only as a null check on the scope, throwing NullPointerException
                // if the scope is null.
                rowScope.getClass();
                // With changed = 16, 16 & 17 = 16, so the first argument is false and the composer
                // may skip. With 17 or 0 the body runs.
                if (composer.shouldExecute((i & 17) != 16, i & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        // This trace key equals the key ComposeLambdaRegistry.lambdaA is created
                        // with.
                        ComposerKt.traceEventStart(1393734769, i, -1,
                                "cn.obsavan.page.compose.ComposableSingletons$\u706b\u72d0\u6269\u5c55\u5185\u6838\u5f15\u5bfcKt.lambda$1393734769.<anonymous> (\u706b\u72d0\u6269\u5c55\u5185\u6838\u5f15\u5bfc.kt:92)");
                    }
                    String str = App.Companion.getString2(R.string.去切换内核);
                    ComposeText.text(str, null, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    // Skipping leaves the text emitted in the previous composition in place.
                    composer.skipToGroupEnd();
                }

                return Unit.INSTANCE;
            }

            case 1: {
                RowScope rowScope = (RowScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int i = (Integer) changedArg;

                rowScope.getClass();

                // This uses the same skip rule as kind 0, so unchanged input with no force bit
                // leaves the 打开设置页 label as it was drawn before.
                if (composer.shouldExecute((i & 17) != 16, i & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-805177714, i, -1,
                                "cn.obsavan.page.compose.ComposableSingletons$\u706b\u72d0\u6269\u5c55\u5f39\u7a97Kt.lambda$-805177714.<anonymous> (\u706b\u72d0\u6269\u5c55\u5f39\u7a97.kt:726)");
                    }
                    String str = App.Companion.getString2(R.string.打开设置页);
                    ComposeText.text(str, null, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }

                return Unit.INSTANCE;
            }
            case 2: {
                RowScope rowScope = (RowScope) scopeArg;
                Composer composer = (Composer) composerArg;
                int i = (Integer) changedArg;

                rowScope.getClass();

                if (composer.shouldExecute((i & 17) != 16, i & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-276806431, i, -1,
                                "cn.obsavan.page.fv.ComposableSingletons$FvTestKt.lambda$-276806431.<anonymous> (FvTest.kt:87)");
                    }
                    // This uses the same literal label as the default branch of
                    // ExtensionTextLambda.
                    ComposeText.text("\u6dfb\u52a0", null, composer, 6);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }

                return Unit.INSTANCE;
            }

            default:
                // Unknown kind values also land here: the risk-tips button content, which is empty
                // (WebCheckTipsView in TipsView.kt).
                return Unit.INSTANCE;
        }
    }
}
