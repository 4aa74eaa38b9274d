/*
 * Validates and submits an edit list from a dialog. On click it shows a message and stays open
 * when the first item's value is empty. Otherwise it serialises the whole list through
 * EdListUtils.toEon, passes the resulting string to the callback and dismisses the dialog. Branch
 * 0 and the default branch run identical steps, so the mode value does not change the outcome.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan;

import android.app.Dialog;
import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;

import edlist.EdListUtils;

import kotlin.jvm.functions.Function1;

public final class ConfirmClickListener implements View.OnClickListener {
    public final int mode;
    public final EdListView listView;
    /**
     * Receives the serialised list string; it is reached only when the first item's value has at
     * least one character.
     */
    public final Function1 callback;
    public final Dialog dialog;

    public ConfirmClickListener(EdListView edListView, Function1 valueCallback2, Dialog dialog, int i) {
        this.mode = i;
        this.listView = edListView;
        this.callback = valueCallback2;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The first item holds the referenced module and must not be empty
                if (this.listView.getList().get(0).getValue().length() == 0) {
                    DialogUtils2.showMessage(App.Companion.getString(R.string.引用模块不可为空));
                } else {
                    // The callback runs before dismiss, so it is invoked while the dialog is still
                    // open; if it throws, the dialog stays open.
                    String iVal = EdListUtils.toEon(this.listView.getList()).toString(true, false, true);
                    this.callback.invoke(iVal);
                    this.dialog.dismiss();
                }
                return;
            default:
                if (this.listView.getList().get(0).getValue().length() == 0) {
                    DialogUtils2.showMessage(App.Companion.getString(R.string.引用模块不可为空));
                } else {
                    String iVal2 = EdListUtils.toEon(this.listView.getList()).toString(true, false, true);
                    this.callback.invoke(iVal2);
                    this.dialog.dismiss();
                }
                return;
        }
    }
}
