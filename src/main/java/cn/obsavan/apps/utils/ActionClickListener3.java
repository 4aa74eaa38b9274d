package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;

import app.browser.MultiAction;
import app.dialog.PopupManager;
import app.reader.sheet.ReaderBottomSheet;
import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;

/**
 * Runs one of several click jobs chosen by mode. The type of target must match the mode, or the
 * cast fails with ClassCastException at click time.
 */
public final class ActionClickListener3 implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ActionClickListener3(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                PopupManager.DismissableDialog dismissableDialog = (PopupManager.DismissableDialog) this.target;
                dismissableDialog.dismiss();
                return;
            case 1:
                // kind 1: nothing constructs it; ComposeWidgets isn't in the tree
            default:
                // Any mode other than 0 dismisses target if it is a ReaderBottomSheet or a
                // Dialog. Any other target is ignored silently.
                Object obj = this.target;
                if (obj instanceof ReaderBottomSheet) {
                    ((ReaderBottomSheet) obj).dismiss();
                    return;
                } else if (obj instanceof Dialog) {
                    ((Dialog) obj).dismiss();
                    return;
                } else {
                    return;
                }
        }
    }
}
