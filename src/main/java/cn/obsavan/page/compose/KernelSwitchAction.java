/*
 * Action with two behaviours chosen by kind. Kind 0 works on two MutableStates. With the flag set,
 * it records 浏览内核.火狐 in 内核配置, stores core code 1 in AppSettings and publishes the kernel to the
 * first state. With the flag clear, it flips the Boolean in the second state. Any other kind
 * forwards the flag, target and string to GeckoWebKt.dispatch and returns its result.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.MutableState;

import cn.obsavan.gecko.内核配置;
import cn.obsavan.gecko.浏览内核;
import cn.obsavan.page.web.gecko.GeckoWebKt;

import app.settings.AppSettings;

import functions.Action;

import kotlin.Unit;

public final class KernelSwitchAction implements Action {
    public final Object target;
    public final boolean flag;
    public final Object argument;
    /**
     * The meaning and types of target and argument depend on this value, and mismatched types fail
     * at the casts in invoke.
     */
    public final int kind;

    public KernelSwitchAction(int i, Object obj, boolean z, Object obj2) {
        this.kind = i;
        this.flag = z;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Switch to the Firefox kernel when the flag is set, otherwise toggle the second state
                MutableState mutableState = (MutableState) this.target;
                MutableState mutableState2 = (MutableState) this.argument;
                boolean z = this.flag;
                if (z) {
                    if (z) {
                        内核配置.INSTANCE.set当前内核(浏览内核.火狐);
                        AppSettings.setWebviewCore(1);
                        mutableState.setValue(浏览内核.火狐);
                    }
                } else {
                    mutableState2.setValue(!((Boolean) mutableState2.getValue()).booleanValue());
                }
                return Unit.INSTANCE;
            default:
                GeckoWebKt geckoWebKt = (GeckoWebKt) this.target;
                String str = (String) this.argument;
                return GeckoWebKt.dispatch(this.flag, geckoWebKt, str);
        }
    }
}
