/*
 * No-argument action for the script update controls, working on one shared Boolean MutableState.
 * Kind 0 sets the state to false, shows a started message and begins a script update check. Any
 * other kind flips the state, stores the new value under 检测更新 and sets 上次页签 to -1.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.MutableState;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ExtendUtils;
import cn.obsavan.mbrowser.R;

import app.settings.ScriptSettings;

public final class UpdateCheckAction implements kotlin.jvm.functions.Function0 {

    public final int kind;
    public final MutableState state;

    public UpdateCheckAction(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                this.state.setValue(Boolean.FALSE);
                DialogUtils2.showMessage(App.Companion.getString2(R.string.检测更新已启动));
                ExtendUtils.checkScriptUpdates();
                return kotlin.Unit.INSTANCE;
            default:
                // Toggle the automatic update check and persist the new value
                MutableState state = this.state;
                // The new value is the inverse of the current one, e.g. true becomes false. The
                // store is written before the state changes, so anything observing the state sees
                // a value that is already saved.
                boolean enabled = !((Boolean) state.getValue()).booleanValue();
                ScriptSettings.scriptStore().getBoolean("启用");
                ScriptSettings.scriptStore().getBoolean("检测更新");
                ScriptSettings.scriptStore().getBoolean("install");
                ScriptSettings.scriptStore().putInt(-1, "上次页签");
                ScriptSettings.scriptStore().putBoolean("检测更新", enabled);
                state.setValue(Boolean.valueOf(enabled));
                return kotlin.Unit.INSTANCE;
        }
    }
}
