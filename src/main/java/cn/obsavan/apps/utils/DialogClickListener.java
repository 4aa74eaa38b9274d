/*
 * Handles dialog button clicks by id. Ids 0 and 1 pass a fixed value to a Function1, and any other
 * id clears a PluginManager log and closes the dialog.
 */
package cn.obsavan.apps.utils;

import android.content.DialogInterface;

import app.task.PluginManager;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int id;
    public final Object target;

    public DialogClickListener(Object obj, int i) {
        this.id = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.id) {
            case 0:
                ((kotlin.jvm.functions.Function1) this.target).invoke(0);
                return;
            case 1:
                ((kotlin.jvm.functions.Function1) this.target).invoke(1);
                return;
            default:
                ((PluginManager) this.target).log = "";
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
        }
    }
}
