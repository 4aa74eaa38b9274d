/*
 * Click listener that dismisses its DismissableDialog; every action code takes the same path.
 */
package cn.obsavan.apps.utils;

import android.view.View;

import app.dialog.PopupManager;

public final class DismissClickListener2 implements View.OnClickListener {
    /**
     * The code only chooses a switch branch, and each of the three branches just calls dismiss.
     */
    public final int action;
    public final PopupManager.DismissableDialog dialog;

    public DismissClickListener2(PopupManager.DismissableDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }

}
