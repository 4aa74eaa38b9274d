/*
 * Item-click listener that passes the clicked position to a callback and then closes the popup.
 * Every mode runs the same two steps.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import app.dialog.PopupManager;

import kotlin.jvm.functions.Function1;

public final class ItemChildClickListener implements com.chad.library.adapter.base.listener.OnItemClickListener {
    public final int mode;
    public final Function1 callback;
    public final PopupManager dialog;

    public ItemChildClickListener(Function1 valueCallback2, PopupManager popupManager, int i) {
        this.mode = i;
        this.callback = valueCallback2;
        this.dialog = popupManager;
    }

    @Override
    public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int i) {
        switch (this.mode) {
            case 0:
                // The callback runs before dismissPopup, so if the callback throws, dismissPopup
                // is never reached.
                this.callback.invoke(i);
                this.dialog.dismissPopup();
                return;
            default:
                this.callback.invoke(i);
                this.dialog.dismissPopup();
                return;
        }
    }
}
