/*
 * Action that hands a fixed add-ons store address to the injected URL callback when invoked, then
 * returns Unit. It keeps no other state.
 */
package cn.obsavan.page.compose;

import functions.Action;
import functions.ValueCallback2;

import kotlin.Unit;

public final class AddonsStoreOpener implements Action {
    public final ValueCallback2 openUrl;

    public AddonsStoreOpener(ValueCallback2 valueCallback2) {
        this.openUrl = valueCallback2;
    }

    @Override
    public final Object invoke() {
        this.openUrl.invoke("https://addons.mozilla.org/zh-CN/android/");
        return Unit.INSTANCE;
    }
}
