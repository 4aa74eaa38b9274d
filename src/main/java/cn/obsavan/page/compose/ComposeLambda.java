/*
 * A single two-argument composable callback whose kind picks one of three bodies, each receiving
 * the Composer and the change-flag integer that Compose passes to composable lambdas. The target
 * is cast to a different type in each branch, so the constructor's kind and target must match:
 * kind 0 needs a 安装会话, kind 1 a ComponentDialog, and any other value a MutableState holding a
 * Boolean. Every branch returns Unit.
 */
package cn.obsavan.page.compose;

import android.content.res.Configuration;

import androidx.activity.ComponentDialog;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.unit.Dp;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;

public final class ComposeLambda implements kotlin.jvm.functions.Function2 {

    /**
     * Kinds 0 and 1 have their own branches; every other value falls to the default branch.
     */
    public final int kind;
    public final Object target;

    public ComposeLambda(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0: {
                安装会话 session = (安装会话) target;
                // The install content is built from the session's current state. The confirm
                // callback passes true to 用户确认 and the cancel callback passes false. The change
                // flags are forwarded unchanged.
                ExtensionInstallPages.installContent(session.get态(), () -> { session.用户确认(true); return kotlin.Unit.INSTANCE; },
                        () -> { session.用户确认(false); return kotlin.Unit.INSTANCE; }, new ActionRunnableLambda(session, 0), (Composer) obj, ((Integer) obj2).intValue());
                return kotlin.Unit.INSTANCE;
            }
            case 1:
                ComponentDialog componentDialog = (ComponentDialog) target;
                Composer composer = (Composer) obj;
                int intValue = ((Integer) obj2).intValue();
                // The body is skipped only when the low two change bits equal 2, meaning the
                // parameters are known to be unchanged. The else branch must then call
                // skipToGroupEnd to keep the composer's groups balanced.
                if (composer.shouldExecute((intValue & 3) != 2, intValue & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1238412822, intValue, -1, "cn.obsavan.page.compose.打开内核选择.<anonymous>.<anonymous>.<anonymous> (内核选择弹窗.kt:79)");
                    }
                    Configuration configuration = composer.consume(AndroidCompositionLocals_androidKt.getLocalConfiguration());
                    // Caps the dialog content at 85% of the screen height in dp, e.g. an 800 dp
                    // screen gives 680 dp.
                    float maxHeight = configuration.screenHeightDp * 0.85f;
                    MaterialThemeKt.MaterialTheme(null, null, null, (kotlin.jvm.functions.Function2) ComposableLambdaKt.rememberComposableLambda(1167681982, true, new CoreSelectDialogContent(maxHeight, componentDialog), composer, 54), composer, 3072, 7);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }
                return kotlin.Unit.INSTANCE;
            default:
                // If the state holds anything but a Boolean, the cast in the condition below
                // fails.
                State autoUpdateState = (MutableState) target;
                Composer composer2 = (Composer) obj;
                int intValue2 = ((Integer) obj2).intValue();
                if (composer2.shouldExecute((intValue2 & 3) != 2, intValue2 & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1719664016, intValue2, -1, "cn.obsavan.page.compose.脚本管理界面.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (脚本管理界面.kt:168)");
                    }
                    int textRes;
                    // Reading the state here lets a change to the value recompose the label with
                    // the other string.
                    if ((Boolean) autoUpdateState.getValue()) {
                        textRes = R.string.自动检测更新开;
                    } else {
                        textRes = R.string.自动检测更新关;
                    }
                    String text = App.Companion.getString2(textRes);
                    ComposeText.text(text, null, composer2, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer2.skipToGroupEnd();
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
