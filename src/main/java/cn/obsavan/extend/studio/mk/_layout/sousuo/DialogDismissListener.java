package cn.obsavan.extend.studio.mk._layout.sousuo;

import android.app.Dialog;
import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;

/**
 * Closes the dialog on click. Any mode other than 0 first passes the clicked view to KeyboardUtils.hideSoftInput.
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final int mode;

    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            default:
                // This runs before dismiss, while the dialog is still showing.
                KeyboardUtils.hideSoftInput(view);
                dialog.dismiss();
                break;
        }
    }
}
