/*
 * Click action that first closes a Boolean-backed popup by setting its state to false, then hands
 * a destination to onUrl. Mode 0 passes "m:" joined with the localized 扩展 string, and any other
 * mode passes a fixed web address.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.MutableState;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;

public final class ExtensionClickAction implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final kotlin.jvm.functions.Function1 onUrl;
    public final MutableState state;

    public ExtensionClickAction(kotlin.jvm.functions.Function1 onUrl, MutableState state, int mode) {
        this.mode = mode;
        this.onUrl = onUrl;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                state.setValue(Boolean.FALSE);
                String title = App.Companion.getString2(R.string.扩展);
                onUrl.invoke("m:".concat(title));
                return kotlin.Unit.INSTANCE;
            default:
                this.state.setValue(Boolean.FALSE);
                this.onUrl.invoke("https://addons.mozilla.org/zh-CN/android/");
                return kotlin.Unit.INSTANCE;
        }
    }
}
