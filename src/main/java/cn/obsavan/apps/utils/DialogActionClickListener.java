/*
 * Click listener whose action code decides how three stored objects are cast and used. Code 0
 * confirms a tree selection, code 1 returns the checked items of a list, and any other code
 * toggles the keyboard and closes a dialog. Every branch dismisses its dialog.
 */
package cn.obsavan.apps.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.page.ivue.listview.treelist.TreeList;
import cn.obsavan.page.ivue.listview.treelist.TreeListItem;
import app.browser.CallbackDispatcher;
import app.dialog.PopupManager;
import app.files.CommonUtils;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DialogActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The action is the second parameter; the meaning of first, second and third follows it, as
     * cast in onClick.
     */
    public DialogActionClickListener(Object first, int action, Object second, Object third) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View v) {
        switch (action){
            case 0:
                PopupManager.DismissableDialog dismissableDialog = (PopupManager.DismissableDialog) first;
                TreeList treeList = (TreeList) second;
                Function2 biFunction = (Function2) third;
                // The dialog closes even when nothing is selected; in that case biFunction is
                // never called.
                dismissableDialog.dismiss();
                TreeListItem listItem = treeList.getCurSelItem();
                if(listItem!=null)
                    biFunction.invoke(listItem.getId(),listItem.getName());
                return;
            case 1:
                Dialog selectDialog = (Dialog) first;
                CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) second;
                CallbackDispatcher dispatcher = (CallbackDispatcher) third;
                selectDialog.dismiss();
                // Only items whose isSelected is true are copied, in list order; an empty list is
                // still dispatched when none are checked.
                ArrayList arrayList = new ArrayList();
                // Iterating a CopyOnWriteArrayList walks a snapshot, so concurrent changes cannot
                // throw here.
                Iterator it = copyOnWriteArrayList.iterator();
                while (it.hasNext()) {
                    ListItem item = (ListItem) it.next();
                    if (item.isSelected()) {
                        arrayList.add(item);
                    }
                }
                dispatcher.invoke(arrayList);
                return;
            default:
                Dialog dialog = (Dialog) third;
                // Default handles every code other than 0 and 1; the keyboard is toggled on the
                // stored text view before the dialog is dismissed.
                Activity activity = (Activity) first;
                TextView view = (TextView) second;
                CommonUtils.toggleKeyboard(activity,view, true);
                dialog.dismiss();
        }
    }

}
