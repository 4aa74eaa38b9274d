package cn.obsavan.toolutils.utils;

import android.app.Dialog;
import android.content.DialogInterface;

import com.blankj.utilcode.util.KeyboardUtils;

/**
 * Hides the soft keyboard of the dialog's window once the dialog is closed.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        KeyboardUtils.hideSoftInput(dialog.getWindow());
    }
}
