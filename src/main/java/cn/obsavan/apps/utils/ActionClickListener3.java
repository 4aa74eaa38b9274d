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
                ListView listView = (ListView) this.target;
                App.Companion companion = App.Companion;
                // Opens an input dialog built from string resources. The result reaches listView
                // only through the wrapped MultiAction.
                companion.withActivity(new ComposeWidgets(
                    companion.getString2(R.string.添加UA选项),
                    companion.getString2(R.string.名称),
                    null, 1, 1,
                    companion.getString2(R.string.值),
                    null,
                    companion.getString2(R.string.添加),
                    companion.getString2(R.string.取消),
                    null,
                    new ResultWrapper(new MultiAction(new androidx.compose.foundation.layout.v_2(listView, 3), 3))));
                return;
            default:
                // Any mode other than 0 and 1 dismisses target if it is a ReaderBottomSheet or a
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
