/*
 * Action with two behaviours chosen by kind. Kind 0 switches to 浏览内核.系统WebView, writes core code 0
 * to AppSettings and puts the kernel into the state. Any other kind sets the state to true.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.MutableState;

import cn.obsavan.gecko.内核配置;
import cn.obsavan.gecko.浏览内核;

import app.settings.AppSettings;

import functions.Action;

import kotlin.Unit;

public final class ResultWrapper implements Action {
    public final int kind;
    public final MutableState state;

    public ResultWrapper(MutableState mutableState, int i) {
        this.kind = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // Config, stored setting and UI state are updated in that order, matching the
                // code-1 path for 火狐 in KernelSwitchAction.
                内核配置.INSTANCE.set当前内核(浏览内核.系统WebView);
                AppSettings.setWebviewCore(0);
                this.state.setValue(浏览内核.系统WebView);
                return Unit.INSTANCE;
            default:
                this.state.setValue(true);
                return Unit.INSTANCE;
        }
    }
}
