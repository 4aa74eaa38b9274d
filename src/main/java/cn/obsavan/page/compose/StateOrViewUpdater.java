/*
 * Applies one update by kind: kind 0 repaints a GeckoView with the popup state's background
 * colour, and any other kind writes a Boolean into a MutableState.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;

import org.mozilla.geckoview.GeckoView;

public final class StateOrViewUpdater implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object payload;

    public StateOrViewUpdater(Object obj, int kind) {
        this.kind = kind;
        this.payload = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ExtensionPopupState popupController = (ExtensionPopupState) this.payload;
                GeckoView geckoView = (GeckoView) obj;
                geckoView.getClass();
                // The colour is read at each call, so the view takes whatever 背景色 holds at that
                // moment.
                geckoView.setBackgroundColor(popupController.get背景色().getIntValue());
                return Unit.INSTANCE;
            default:
                ((MutableState) this.payload).setValue((Boolean) obj);
                return Unit.INSTANCE;
        }
    }
}
