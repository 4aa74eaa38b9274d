/*
 * One cleanup step runs when a dialog is dismissed, and type chooses it. Types 0 and 1 clear
 * FLAG_ALT_FOCUSABLE_IM on the stored AlertDialog's window, and any other type confirms a stored
 * WebView JsResult. The dialog passed to onDismiss is ignored; the work always goes through the
 * target given at construction.
 */
package cn.obsavan.apps.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;

import cn.wellalix.page.web.MVueChromeClient;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int type;
    public final Object target;

    public DismissHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (type) {
            case 0:
                {
                    Window window = ((AlertDialog) this.target).getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    return;
                }
            case 1:
                {
                    Window window = ((AlertDialog) this.target).getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    return;
                }
            // A WebView waits until its JsResult is confirmed or cancelled, so confirming on
            // dismiss answers the page's JavaScript dialog even when it is closed without a
            // button.
            default:
                ((JsResult) this.target).confirm();
                return;
        }
    }
}
