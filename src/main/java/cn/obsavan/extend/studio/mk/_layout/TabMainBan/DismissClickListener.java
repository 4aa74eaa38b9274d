/*
 * Closes a dialog on click, optionally hiding the soft keyboard first; DialogButtonBinder attaches
 * it to btn1 with mode 0 or 1, which only dismiss.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan;

import android.app.Dialog;
import android.view.View;

import com.blankj.utilcode.util.KeyboardUtils;

/**
 * Modes 0 to 2 only dismiss. Any other mode first passes the clicked view to KeyboardUtils.hideSoftInput.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * The dialog is dismissed on every click whatever the mode; this class never creates or shows
     * it.
     */
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog, int i) {
        this.mode = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            default:
                KeyboardUtils.hideSoftInput(view);
                this.dialog.dismiss();
                return;
        }
    }
}
