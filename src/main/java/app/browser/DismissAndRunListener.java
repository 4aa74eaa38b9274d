/*
 * Each click dismisses the dialog first; only kind 0 then passes a w_2 built with 21 to
 * App.Companion.withWebPage, and any other kind stops after dismissing.
 */
package app.browser;

import android.app.Dialog;
import android.view.View;

import androidx.camera.camera2.impl.w_2;

import cn.obsavan.apps.App;

// Closes the dialog; kind 0 also passes an action to the web page.
public final class DismissAndRunListener implements View.OnClickListener {
    public final int kind;
    public final Dialog dialog;

    public DismissAndRunListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                // This runs after dismiss, so the dialog is already closing when the page action
                // is handed over.
                App.Companion.withWebPage(new w_2(21));
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
