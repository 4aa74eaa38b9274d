package cn.obsavan.page.extend;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.utils.ExtendUtils;
import functions.ValueCallback2;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Mode 0 handles the share dialog's button index.
 */
public final class ConfirmCallback implements ValueCallback2 {
    public final int mode;
    public final List<ListItem> items;

    public ConfirmCallback(List<ListItem> list, int mode) {
        this.mode = mode;
        this.items = list;
    }

    @Override
    public final Object invoke(Object obj) {
        // Mode 1 (the item list's Compose content, ExtendItemList) is mended out: ExtendItemList
        // isn't in the tree and nothing constructs this mode.
        if (this.mode != 0) {
            return Unit.INSTANCE;
        }
        int intValue = ((Integer) obj).intValue();
        // Index 1 does nothing. Index 0 shares with isCloud true; every other index shares with
        // isCloud false.
        if (intValue != 1) {
            ArrayList ids = new ArrayList();
            Iterator<ListItem> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                // Only ids are passed on, in list order. An empty list gives an empty id list.
                ids.add(Long.valueOf(iterator.next().getId()));
            }
            boolean isCloud = intValue == 0;
            ExtendUtils.shareExtensions(ids, isCloud);
        }
        return Unit.INSTANCE;
    }
}
