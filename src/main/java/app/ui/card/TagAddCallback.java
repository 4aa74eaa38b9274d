/*
 * Handles the result of the add-parameter dialog for a TagListView whose last tag is the "+"
 * entry. Type 0 with a non-empty name inserts a new "name:value" tag before that last tag and
 * rebuilds the tag views. Type 1 only dismisses the dialog, and any other type does nothing.
 */
package app.ui.card;

import android.app.Dialog;

import cn.obsavan.toolutils.listview.TagListView;

import java.util.ArrayList;


import kotlin.jvm.functions.Function4;

import app.list.DataItem;

import app.text.ErrorLogger;
import kotlin.Unit;

public final class TagAddCallback implements Function4 {
    public final TagListView listView;

    public TagAddCallback(TagListView listView) {
        this.listView = listView;
    }

    @Override
    public final Object invoke(Object typeArg, Object dialogArg, Object nameArg, Object valueArg) {
        TagListView tagList = this.listView;
        ArrayList list = (ArrayList) tagList.getMList();
        int type = (Integer) typeArg;
        Dialog dialog = (Dialog) dialogArg;
        String name = (String) nameArg;
        String value = (String) valueArg;
        switch (type) {
            case 0:
                if (name.length() > 0) {
                    // insert before the trailing "+" tag
                    int i = list.size() - 1;
                    // name, ":" and value are passed in that order to ErrorLogger.concat, which
                    // builds the tag text.
                    String str2 = ErrorLogger.concat(name, ":", value);
                    DataItem item = new DataItem(str2);

                    // The index is size minus one, so with [x, +] the new tag lands at index 1,
                    // between x and +; the list must hold at least the "+" tag.
                    list.add(i, item);
                    tagList.removeAllViews();
                    ArrayList<DataItem> list1 = new ArrayList<>();

                    // The copy keeps the items while list is cleared, so the loop below has a
                    // source to re-add from.
                    list1.addAll(list);
                    list.clear();

                    for (DataItem listItem : list1) {
                        tagList.addTag(listItem);
                    }
                }
                // An empty name still closes the dialog, only without adding a tag.
                dialog.dismiss();
                break;

            case 1:
                dialog.dismiss();
                break;

            default:
                break;
        }

        return Unit.INSTANCE;
    }
}
