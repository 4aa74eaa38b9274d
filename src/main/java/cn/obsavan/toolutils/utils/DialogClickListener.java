/*
 * Adapts a ValueCallback2 to the platform dialog click interface, so the callback runs whenever
 * the dialog button is pressed.
 */
package cn.obsavan.toolutils.utils;

import android.content.DialogInterface;

import functions.ValueCallback2;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final ValueCallback2 callback;

    public DialogClickListener(ValueCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The callback always receives 0, whichever button was pressed; the `which` argument is
        // ignored.
        Integer data = 0;
        callback.invoke(data);
    }

}
