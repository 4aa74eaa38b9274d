/*
 * Dismisses the held dialog on click. Mode 1 also shows a fixed toast through App.Companion, and
 * every other mode only dismisses.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import cn.obsavan.apps.App;

public final class DismissClickListener3 implements View.OnClickListener {
    public final int mode;
    public final Dialog target;

    public DismissClickListener3(Dialog dialog, int i) {
        this.mode = i;
        this.target = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.target.dismiss();
                return;
            case 1:
                this.target.dismiss();
                // The toast is requested after dismiss, so the dialog is already being closed when
                // the message appears.
                App.Companion.toast("安装取消");
                return;
            default:
                this.target.dismiss();
                return;
        }
    }
}
