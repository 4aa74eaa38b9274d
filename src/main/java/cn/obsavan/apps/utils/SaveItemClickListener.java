/*
 * Click handler for a save button: it closes the dialog, saves the edited item stamped with the
 * current time, then hands the saved item and the checkbox state to the callback.
 */
package cn.obsavan.apps.utils;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;

import cn.obsavan.apps.sql.KuoZhanSql;

public final class SaveItemClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final KuoZhanSql existingItem;
    public final KuoZhanSql editedItem;
    public final kotlin.jvm.functions.Function2 callback;
    public final CompoundButton checkBox;
    
    public SaveItemClickListener(Dialog dialog, KuoZhanSql existingItem, KuoZhanSql editedItem, kotlin.jvm.functions.Function2 callback, CompoundButton checkBox) {
        this.dialog = dialog;
        this.existingItem = existingItem;
        this.editedItem = editedItem;
        this.callback = callback;
        this.checkBox = checkBox;
    }
    
    @Override
    public void onClick(View v) {
        // If dismissing throws, the error is shown as a toast and nothing is saved.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.toString();
            }
            DialogUtils2.showResultToast(msg, false);
            return;
        }
        try {
            // When an existing item is given, its id, position and base object id are copied over,
            // so the saved copy keeps that item's identity and place; with null, the edited item
            // is saved as it stands.
            if (existingItem != null) {
                editedItem.setId(existingItem.getId());
                editedItem.setPosition(existingItem.getPosition());
                editedItem.assignBaseObjId(existingItem.getId());
            }
            editedItem.setAzTime(System.currentTimeMillis());
            editedItem.save();
            // The callback runs only after save() returns; an exception from either lands in the
            // catch below, whose toast uses the message or, when that is null, toString().
            callback.invoke(editedItem, checkBox.isChecked());
        } catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.toString();
            }
            DialogUtils2.showResultToast(msg, false);
        }
    }
}
