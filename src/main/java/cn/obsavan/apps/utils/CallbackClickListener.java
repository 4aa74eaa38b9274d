/*
 * Turns a dialog button click into one of two actions, chosen by mode. Modes 0 and 1 both invoke a
 * Kotlin one-argument function with 0. Any other mode passes a WebView, the dialog and the button
 * index to MVueClient.cancelAuthDialog.
 */
package cn.obsavan.apps.utils;

import android.content.DialogInterface;
import android.webkit.WebView;

import cn.wellalix.page.web.MVueClient;

import kotlin.jvm.functions.Function1;

public final class CallbackClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object listener;

    public CallbackClickListener(Object obj, int i) {
        this.mode = i;
        this.listener = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // For modes 0 and 1 the listener field must hold a Function1, and for any other mode a
        // WebView; otherwise the cast throws ClassCastException.
        switch (this.mode) {
            case 0:
                ((Function1) this.listener).invoke(0);
                return;
            case 1:
                ((Function1) this.listener).invoke(0);
                return;
            default:
                WebView mXWebView = (WebView) this.listener;
                MVueClient.cancelAuthDialog(mXWebView, dialogInterface, i);
                return;
        }
    }
}
