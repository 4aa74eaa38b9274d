/*
 * Serves as both halves of editing a list row. Mode 0 receives the index chosen in a row menu and
 * opens either an edit dialog (index 0) or a delete confirmation (index 1); any other mode
 * receives the text typed in that dialog and renames the row. The mode 0 path creates a second
 * instance in mode 1 as the dialog callback, carrying the same item, list and position.
 */
package app.editor;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;
import functions.ValueCallback2;
import listview.ListViewAction;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class ItemEditAction implements ValueCallback2 {
    public final int mode;
    public final ListItem item;
    public final ListView listView;
    public final int position;

    /**
     * The last argument is the mode, and it selects the branch taken in invoke.
     */
    public ItemEditAction(ListItem listItem, ListView listView, int pos, int i) {
        this.mode = i;
        this.item = listItem;
        this.listView = listView;
        this.position = pos;
    }

    @Override
    public final Object invoke(Object p) {
        switch (mode) {
            case 0:
                int intValue = ((Integer) p).intValue();
                ListView listView = this.listView;
                int position = this.position;
                if (intValue != 0) {
                    if (intValue == 1) {
                        String message = App.Companion.getString2(R.string.删除确认);
                        ListViewAction deleteAction = new ListViewAction(listView, position, 1);
                        // deleteAction becomes the confirm action of this dialog, which is shown
                        // through the current activity; indexes other than 0 and 1 do nothing.
                        ConfirmOrEditAction confirmOrEditAction = new ConfirmOrEditAction(null, message, App.Companion.getString2(R.string.确定), App.Companion.getString2(R.string.取消), deleteAction, 0);
                        App.Companion.withActivity(confirmOrEditAction);
                    }
                } else {
                    String title = App.Companion.getString2(R.string.编辑);
                    ItemEditAction callback = new ItemEditAction(item, listView, position, 1);
                    DialogUtils2.showSingleLineInput(title, "value", item.getName(), callback);
                }
                return Unit.INSTANCE;
            default:
                String p0 = (String) p;
                // Text that is blank after trimming is ignored, so the row keeps its old name.
                // Otherwise the untrimmed text is stored, so " a " is kept as typed, and only that
                // one row is refreshed.
                if (StringsKt.trim(p0).toString().length() > 0) {
                    this.item.setName(p0);
                    this.listView.re(this.position);
                }
                return Unit.INSTANCE;
        }
    }
}
