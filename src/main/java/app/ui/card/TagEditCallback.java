/*
 * Handles the result of the edit dialog for one existing tag at a fixed position. Type 0 sets the
 * item's name to value1 and value2 joined by a colon, then updates that row's name text and
 * requests layouts. Type 1 dismisses the dialog. Type 2 asks for delete confirmation and passes
 * the list, position and dialog to n. Any other type does nothing.
 */
package app.ui.card;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.compose.foundation.n;

import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.listview.TagListView;
import cn.obsavan.toolutils.utils.DialogUtils;
import cn.obsavan.toolutils.utils.ImageUtils;


import java.util.ArrayList;


import kotlin.jvm.functions.Function4;

import app.list.DataItem;
import kotlin.Unit;
import com.blankj.utilcode.util.StringUtils;

public final class TagEditCallback implements Function4 {
    public final DataItem item;
    public final TagListView listView;
    public final int position;

    public TagEditCallback(DataItem item, TagListView listView, int position) {
        this.item = item;
        this.listView = listView;
        this.position = position;
    }

    @Override
    public final Object invoke(Object typeArg, Object dialogArg, Object value1Arg, Object value2Arg) {
        int type = (Integer) typeArg;
        Dialog dialog = (Dialog) dialogArg;
        String value1 = (String) value1Arg;
        String value2 = (String) value2Arg;
        TagListView listView = this.listView;
        int position = this.position;
        switch (type) {
            case 0: {
                // For value1 "a" and value2 "int", the name becomes "a:int".
                String s = value1 + ":" + value2;
                this.item.setName(s);
                ArrayList items = (ArrayList) listView.getMList();
                // The row view is refreshed for any position in the list. The item's name is
                // already set above either way.
                if (position >= 0 && position < items.size()) {
                    // The shown row is read from the list at position, which can differ from item
                    // if the list changed after the dialog opened.
                    DataItem dataItem = (DataItem) items.get(position);
                    Object o = dataItem.values.get("view");
                    // The instanceof check skips rows with no View stored under "view".
                    if (o != null && o instanceof View) {
                        String imagesDir = ImageUtils.imagesDir;
                        View itemView = (View) o;
                        View nameView = itemView.findViewById(R.id.name);
                        TextView t = nameView != null ? (TextView) nameView : null;
                        if (t != null) {
                            // The displayed text comes from getName2, not from the string just
                            // set.
                            t.setText(((DataItem) items.get(position)).getName2());
                        }
                        itemView.requestLayout();
                    }
                }

                // The whole tag list relayouts even when no row view was found.
                listView.requestLayout();
                dialog.dismiss();
                break;
            }

            case 1: {
                dialog.dismiss();
                break;
            }
            case 2: {
                String string = StringUtils.getString(R.string.删除确认);
                // The edit dialog stays open here and is passed to n together with the list and
                // position.
                DialogUtils.showConfirm(string, new n(listView, position, dialog, 18));
                break;
            }
        }

        return Unit.INSTANCE;
    }

}
