/*
 * Handles the result of applying a checkbox change. On success it updates the row in the main
 * list. On failure it reverts the edit-list entry and shows the error.
 */
package cn.obsavan.page.extend;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ItemUpdateCallback implements Function2<Boolean, String, Unit> {
    public final ListItem item;
    public final boolean checked;
    public final ListView listView;
    public final int position;
    public final EdListItem edItem;
    public final EdListView edListView;
    public final int edPosition;

    public ItemUpdateCallback(ListItem item, boolean checked, FvExtend fvExtend, ListView lv, int position, EdListItem edItem, EdListView edListView, int edPosition) {
        this.item = item;
        this.checked = checked;
        this.listView = lv;
        this.position = position;
        this.edItem = edItem;
        this.edListView = edListView;
        this.edPosition = edPosition;
    }

    @Override
    public final Unit invoke(Boolean success, String error) {
        // On success, the item's flag and its label from buildFirefoxLabel follow the new value,
        // and the row at position is redrawn.
        if (success) {
            item.setT3(checked);
            item.setMsg(FvExtend.buildFirefoxLabel(checked));
            listView.re(position);
        } else {
            // On failure, the edit entry is set back to the opposite of the requested value: a
            // requested true is stored as the string false. A null error falls back to the generic
            // error string.
            boolean newValue = !checked;
            edItem.setValue(String.valueOf(newValue));
            edListView.re(edPosition);
            DialogUtils2.showMessage(error == null ? App.Companion.getString2(R.string.错误) : error);
        }
        return Unit.INSTANCE;
    }
}
