/*
 * A click closes the stored DismissableDialog; type 0 and every other type do the same thing, so
 * the type passed at construction does not change the behavior.
 */
package cn.obsavan.extend;

import android.view.View;

import app.dialog.PopupManager;

public final class DismissClickListener implements View.OnClickListener {
    public final int type;
    public final PopupManager.DismissableDialog dialog;

    public DismissClickListener(PopupManager.DismissableDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
