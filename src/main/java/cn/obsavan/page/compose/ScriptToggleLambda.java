/*
 * Two unrelated callbacks share this class, picked by kind. Kind 0 is composable content that
 * labels the script switch from a MutableState<Boolean>, and it reads the state during composition
 * so a change of the state redraws the label. Any other kind is a completion callback that takes a
 * success flag and an optional error message.
 */
package cn.obsavan.page.compose;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScriptToggleLambda implements Function2 {

    public final int kind;

    /**
     * This is a MutableState for kind 0 and a Function0 for the other kinds; the cast in invoke
     * fails if they do not match.
     */
    public final Object state;

    public ScriptToggleLambda(Object state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (kind) {
            case 0: {
                MutableState enabledState = (MutableState) state;
                Composer composer = (Composer) first;
                int i = (Integer) second;
                if (composer.shouldExecute((i & 3) != 2, i & 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1745654287, i, -1,
                                "cn.obsavan.page.compose.\u811a\u672c\u7ba1\u7406\u754c\u9762.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (\u811a\u672c\u7ba1\u7406\u754c\u9762.kt:160)");
                    }
                    // A null state value would fail when unboxed. true picks 脚本功能开 and false picks
                    // 脚本功能关.
                    String str = App.Companion.getString2((Boolean) enabledState.getValue() ? R.string.脚本功能开 : R.string.脚本功能关);
                    ComposeText.text(str, null, composer, 0);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                } else {
                    composer.skipToGroupEnd();
                }

                return Unit.INSTANCE;
            }

            default: {
                Function0 onDone = (Function0) state;
                boolean ok = (Boolean) first;

                String error = (String) second;

                // ok is unboxed from first, so a null flag throws NullPointerException.
                if (ok) {
                    App.Companion.toastRes(R.string.完成);
                    onDone.invoke();
                } else {
                    // Falls back to the 错误 string when no message is given: for example (false,
                    // null) shows that string, while (false, timeout) shows timeout.
                    DialogUtils2.showMessage(error != null ? error : App.Companion.getString2(R.string.错误));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
