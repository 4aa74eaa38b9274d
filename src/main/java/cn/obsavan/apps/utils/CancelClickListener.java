/*
 * Click handler that dismisses the given dialog and then reports cancellation by calling the
 * two-argument callback with null and false.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final kotlin.jvm.functions.Function2 callback;
    
    public CancelClickListener(Dialog dialog, kotlin.jvm.functions.Function2 callback) {
        this.dialog = dialog;
        this.callback = callback;
    }
    
    @Override
    public void onClick(View v) {
        dialog.dismiss();
        callback.invoke(null, false);
    }
}
