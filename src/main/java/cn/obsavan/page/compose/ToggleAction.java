/*
 * Runs one of three preference actions on a MutableState, chosen by kind: 0 sets it to false, 1
 * inverts a Boolean state and applies it to ScriptSettings, and any other kind resets an integer
 * state to 0. Kinds other than 0 also remove three stored keys and rewrite a fourth.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import app.settings.ScriptSettings;

public final class ToggleAction
        implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final MutableState state;
    public ToggleAction(MutableState mutableState, int n) {
        this.kind = n;
        this.state = mutableState;
    }
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 1: {
                // Flip the flag after resetting the stored keys
                MutableState state = this.state;
                // The new value is computed before any preference changes: a true state gives
                // false, and a null state throws on unboxing.
                boolean enabled = !(Boolean) state.getValue();
                ScriptSettings.prefs().remove("\u542f\u7528");
                ScriptSettings.prefs().remove("\u68c0\u6d4b\u66f4\u65b0");
                ScriptSettings.prefs().remove("install");
                // putInt stores -1 under this key; setEnabled then receives the inverted value
                // before the state is updated to match.
                ScriptSettings.prefs().putInt(-1, "\u4e0a\u6b21\u9875\u7b7e");
                ScriptSettings.setEnabled(enabled);
                state.setValue(enabled);
                return Unit.INSTANCE;
            }
            default: {
                Integer zero = 0;
                this.state.setValue(zero);
                ScriptSettings.prefs().remove("\u542f\u7528");
                ScriptSettings.prefs().remove("\u68c0\u6d4b\u66f4\u65b0");
                ScriptSettings.prefs().remove("install");
                ScriptSettings.prefs().putInt(-1, "\u4e0a\u6b21\u9875\u7b7e");
                // The same key is written twice here, -1 through putInt and then 0 through
                // saveInt.
                ScriptSettings.prefs().saveInt(0, "\u4e0a\u6b21\u9875\u7b7e");
                return Unit.INSTANCE;
            }
        }
    }
}
